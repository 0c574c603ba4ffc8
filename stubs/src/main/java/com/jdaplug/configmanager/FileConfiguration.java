package com.jdaplug.configmanager;

import java.util.Map;

/**
 * Stand-in for the JDAPlug host's configuration: the values of a parsed YAML file, read by dotted
 * paths such as "HorseRace.Settings.MaxBet".
 */
public class FileConfiguration {

    private final Map<String, Object> values;

    public FileConfiguration(Map<String, Object> values) {
        this.values = values;
    }

    /** The value at the path as text, or null where there is none. */
    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    /** The number at the path, or 0 where there is none. */
    public int getInt(String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    private Object get(String path) {
        Object node = values;
        for (String key : path.split("\\.")) {
            node = node instanceof Map<?, ?> map ? map.get(key) : null;
        }
        return node;
    }
}
