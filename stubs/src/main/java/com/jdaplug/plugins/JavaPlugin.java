package com.jdaplug.plugins;

import com.jdaplug.configmanager.FileConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the JDAPlug host's plug-in base class: the host enables the plug-in, and the
 * plug-in reads the YAML files bundled with it.
 */
public abstract class JavaPlugin {

    protected abstract void onEnable();

    protected abstract void onDisable();

    /** Called by the host to start the plug-in. */
    public final void enable() {
        onEnable();
    }

    /** The plug-in's bundled resource of that name, parsed as YAML. */
    public FileConfiguration getConfig(String name) {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(name)) {
            return new FileConfiguration(new Yaml().load(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
