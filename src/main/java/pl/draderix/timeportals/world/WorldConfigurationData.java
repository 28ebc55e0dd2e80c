/*
 * Keeps the YAML configuration for worlds.yml in the plugin data folder as one shared instance.
 * load must run before getData, saveData or reloadData, because it sets both the file and the
 * loaded configuration that they use. On first run it creates the folder and an empty file, then
 * adds header comments to the worlds key and saves at once.
 */
package pl.draderix.timeportals.world;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

import pl.draderix.timeportals.TimePortals;

public class WorldConfigurationData {
    private static final WorldConfigurationData instance = new WorldConfigurationData();
    FileConfiguration data;
    File rFile;

    public void load() {
        setup();
    }

    private void setup() {
        Plugin p = TimePortals.getInstance();
        if (!p.getDataFolder().exists()) p.getDataFolder().mkdirs();
        rFile = new File(p.getDataFolder(),  File.separator + "worlds.yml");
        if (!rFile.exists()) {
            try {
                p.getDataFolder().mkdirs();
                rFile.createNewFile();
            } catch (IOException e) {
                System.out.println("Failed to create worlds.yml file!");
            }
        }
        data = YamlConfiguration.loadConfiguration(rFile);
        // The header is added only when the worlds key has no comments yet, so later loads do not
        // add it again.
        if(data.getComments("worlds").isEmpty()) {
            data.setComments("worlds", Arrays.asList("If your world is not listed after creating it you should use /timeportals reload or reload the server", "If you have any errors please report them. You can write to me on discord: sample_dev"));
            saveData();
        }
    }

    /**
     * Writes the whole in-memory configuration over the file; an IOException is printed to
     * standard output and the method returns normally.
     */
    public void saveData() {
        try {
            data.save(rFile);
        } catch (IOException e) {
            System.out.println("Failed to save worlds.yml file!");
        }
    }

    /**
     * Replaces the loaded configuration with a fresh read of the file, so changes that were set
     * but not saved are dropped.
     */
    public void reloadData() {
        data = YamlConfiguration.loadConfiguration(rFile);
    }

    public static WorldConfigurationData getInstance() {
        return instance;
    }

    public FileConfiguration getData() {
        return data;
    }
}
