/*
 * On enable, loads config.yml into the static config that the horse race classes read, then
 * registers the horse race command.
 */
package com.Zalrotor.Casino;

import com.Zalrotor.Casino.HorseRace.HorseRaceCmd;
import com.jdaplug.JDAPlug;
import com.jdaplug.configmanager.FileConfiguration;
import com.jdaplug.plugins.JavaPlugin;

public class Main extends JavaPlugin {

    public static FileConfiguration config = null;

    @Override
    protected void onEnable() {
        config = getConfig("config.yml");
        JDAPlug.registerEvents(
            new HorseRaceCmd()
        );
    }

    @Override
    protected void onDisable() {}
}
