/*
 * Owns the players-locations.yml file in the plugin data folder and its loaded YAML. load must run
 * before getData, because data stays null until then. A missing file is created empty, and I/O
 * failures are only printed to standard output.
 */
package pl.draderix.timeportals.temp;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

import pl.draderix.timeportals.TimePortals;

public class TempPlayerConfigurationData {

    private final static TempPlayerConfigurationData instance = new TempPlayerConfigurationData();

    FileConfiguration data;
    File rFile;

    public void load() {

        setup();
    }

    private void setup() {

        Plugin plugin = TimePortals.getInstance();

        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }

        // A child name that starts with a separator still resolves inside the data folder.
        rFile = new File(plugin.getDataFolder(), File.separator + "players-locations.yml");

        if (!rFile.exists()) {
            try {
                plugin.getDataFolder().mkdirs();
                rFile.createNewFile();
            } catch (IOException e) {
                System.out.println("Failed to create players-locations.yml file!");
            }
        }

        data = YamlConfiguration.loadConfiguration(rFile);
    }

    public FileConfiguration getData() {
        return data;
    }

    public void saveData() {
        try {
            data.save(rFile);
        } catch (IOException e) {
            System.out.println("Failed to save players-locations.yml file!");
        }
    }

    /**
     * Rereads the file from disk, dropping any unsaved changes made to the previous configuration
     * object.
     */
    public void reloadData() {
        data = YamlConfiguration.loadConfiguration(rFile);
    }

    public static TempPlayerConfigurationData getInstance() {
        return instance;
    }
}
