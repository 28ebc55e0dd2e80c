// Stand-in for Bukkit's org.bukkit.configuration.ConfigurationSection: values under dotted paths.
package org.bukkit.configuration;

import java.util.Set;

import org.bukkit.Location;

public interface ConfigurationSection {

    Set<String> getKeys(boolean deep);

    Object get(String path);

    boolean isSet(String path);

    boolean contains(String path);

    // A null value deletes the path.
    void set(String path, Object value);

    String getString(String path);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    ConfigurationSection getConfigurationSection(String path);

    Location getLocation(String path);
}
