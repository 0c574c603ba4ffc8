/*
 * Checks two helpers of Util: getTime splits text such as "10m" into an amount and a TimeUnit, and
 * convertFormatNumber groups digits according to General.NumberFormat in Main.config.
 */
package com.Zalrotor.Casino.Utils;

import com.Zalrotor.Casino.Main;
import com.jdaplug.configmanager.FileConfiguration;

import java.util.concurrent.TimeUnit;

import net.dv8tion.jda.internal.utils.tuple.Pair;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The parsing and number formatting that the plug-in's messages rest on.
 */
class UtilTest {

    @Test
    void getTimeNeedsNumberAndUnit() {
        assertEquals(Pair.of(10, TimeUnit.MINUTES), Util.getTime("10m"));
        // A number alone or a unit alone gives null rather than a pair.
        assertNull(Util.getTime("10"));
        assertNull(Util.getTime("m"));
    }

    @Test
    void convertFormatNumberGroupsByTheSetting() {
        // Main.config is a shared static field, so the old value is restored in finally, even when
        // an assertion fails.
        FileConfiguration config = Main.config;
        try {
            Main.config = new FileConfiguration(new Yaml().load("General: {NumberFormat: US}"));
            assertEquals("1,234.5", Util.convertFormatNumber(1234.5));
            Main.config = new FileConfiguration(new Yaml().load("General: {NumberFormat: EU}"));
            // EU swaps the two separators, so 1234.5 becomes 1.234,5.
            assertEquals("1.234,5", Util.convertFormatNumber(1234.5));
        } finally {
            Main.config = config;
        }
    }
}
