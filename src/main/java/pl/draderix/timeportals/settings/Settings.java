/*
 * Holds the chat message templates as static strings with built-in defaults. load replaces each
 * template whose key is set in the plugin config. Callers fill placeholders such as %world%,
 * %date%, %open-time% and %close-time% with String.replace.
 */
package pl.draderix.timeportals.settings;

import org.bukkit.configuration.file.FileConfiguration;

import pl.draderix.timeportals.TimePortals;

public class Settings {

    public static String WORLD_DISABLED = "The %world% has been turned off.";
    public static String WORLD_ENABLED = "The %world% has been turned on.";
    public static String WORLD_ACTIVE_HOURS = "The %world% is on during the hours: %open-time% until %close-time%.";
    public static String WORLD_FIRST_OPEN = "The %world% will open on: %date%";
    public static String WORLD_IS_DISABLED = "World: %world% is closed";
    private static Settings instance;

    public Settings() {
        instance = this;

        load();
    }

    /**
     * A key that is not set keeps the template's current value, so a second call leaves earlier
     * values in place for keys missing from the config.
     */
    public void load() {

        FileConfiguration config = TimePortals.getInstance().getConfig();

        if (config.isSet("world-disabled")) {
            WORLD_DISABLED = config.getString("world-disabled");
        }

        if (config.isSet("world-enabled")) {
            WORLD_ENABLED = config.getString("world-enabled");
        }

        if (config.isSet("world-active-hours")) {
            WORLD_ACTIVE_HOURS = config.getString("world-active-hours");
        }


        if (config.isSet("world-first-open")) {
            WORLD_FIRST_OPEN = config.getString("world-first-open");
        }

        if (config.isSet("world-is-disabled")) {
            WORLD_IS_DISABLED = config.getString("world-is-disabled");
        }
    }

    public static Settings getInstance() {
        return instance;
    }
}
