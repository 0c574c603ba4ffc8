/*
 * Static helpers for the casino bot that parse duration strings, send direct messages, roll
 * percentage chances and format numbers using the locale chosen in the configuration.
 */
package com.Zalrotor.Casino.Utils;

import com.Zalrotor.Casino.Main;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.internal.utils.tuple.Pair;

public class Util {

    // Parses strings like "10m", "2h", "3d" or "30s"; returns null if the value or unit is invalid
    public static Pair<Integer, TimeUnit> getTime(String format) {
        Integer time = null;
        TimeUnit timeUnit = null;


        // The unit checks run in order and the last match wins, so "1ms" strips to "1" and yields
        // (1, SECONDS).
        if (format.contains("m")) {
            timeUnit = TimeUnit.MINUTES;
        }
        if (format.contains("d")) {
            timeUnit = TimeUnit.DAYS;
        }
        if (format.contains("h")) {
            timeUnit = TimeUnit.HOURS;
        }
        if (format.contains("s")) {
            timeUnit = TimeUnit.SECONDS;
        }
        try {
            time = Integer.parseInt(format.replace("m", "")
                    .replace("d", "").replace("h", "").replace("s", ""));
        } catch (Exception ignored) {

        }
        if (time == null || timeUnit == null) {
            return null;
        }
        return Pair.of(time, timeUnit);
    }

    public static void sendPrivateMessage(User user, String content) {
        // Both steps are asynchronous, and the message is queued only after the private channel
        // opens.
        user.openPrivateChannel().queue((channel) -> channel.sendMessage(content).queue());
    }

    // chance is a percentage (0-100), resolved with two decimal places of precision
    public static boolean hasChance(int chance) {

        // The roll is 0 to 9999, so a chance of 25 passes for 2500 values, which is 25%.
        int random = new Random().nextInt(10000);
        if (random < (chance * 100.0)) {
            return true;
        }
        return false;

    }

    public static String convertFormatNumber(double number) {


        // Only "US" (any case) selects US grouping, for example "1,234.5", and anything else gives
        // the German "1.234,5".
        return NumberFormat.getNumberInstance((Main.config.getString("General.NumberFormat").equalsIgnoreCase("US"))? Locale.US : Locale.GERMAN).format(number);
    }
}
