package pl.draderix.timeportals.world;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;

import pl.draderix.timeportals.TimePortals;
import pl.draderix.timeportals.message.Message;
import pl.draderix.timeportals.settings.Settings;
import pl.draderix.timeportals.task.WorldsTask;
import pl.draderix.timeportals.utils.Utils;

public class WorldsManager {
    private static WorldsManager instance;
    private final HashMap<World, WorldData> worlds;
    private final WorldsTask worldsTask;
    private int worldTaskId;
    /**
     * The openDate layout in worlds.yml; openDateIsValid in WorldData enforces the same layout, so
     * change both together.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");

    public WorldsManager() {
        // Assigned first so getInstance() is not null for anything started from this constructor.
        instance = this;
        this.worlds = new HashMap<>();
        this.worldsTask = new WorldsTask();
        // Runs every 20 ticks starting on a later tick; the id is kept for getWorldTaskId().
        this.worldTaskId = TimePortals.getInstance().getServer().getScheduler().runTaskTimer(
                TimePortals.getInstance(),
                worldsTask,
                0,
                20)
                .getTaskId();

        loadWorlds();
    }


    // Gets the WorldData associated with a given World
    public Optional<WorldData> getWorldData(World world) {
        WorldData worldData = worlds.getOrDefault(world, null);
        return Optional.ofNullable(worldData);
    }
    // Returns a list of all WorldData objects
    public List<WorldData> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    // Loads configuration data for all worlds
    public void loadWorlds() {
        // Rebuilt from scratch; a world whose openDate fails to parse ends up absent from the map
        // and from the task.
        worlds.clear();
        FileConfiguration config = WorldConfigurationData.getInstance().getData();
        String path = "worlds.";

        for (World world : Bukkit.getWorlds()) {
            // The world named exactly "world" is never managed.
            if (world.getName().equals("world")) continue;

            // If world data is not set, create default configuration
            if (!config.isSet(path + world.getName().toLowerCase())) {
                createDefaultWorldConfig(world);
            }

            String worldPath = path + world.getName().toLowerCase() + ".";
            try {
                // Retrieve and parse world data from the configuration file
                Date openDate = dateFormat.parse(config.getString(worldPath + "openDate"));
                String openTime = config.getString(worldPath + "openTime");
                String closeTime = config.getString(worldPath + "closeTime");
                boolean automaticOpen = config.getBoolean(worldPath + "automatic-open");
                boolean isIgnored = config.getBoolean(worldPath + "ignore");
                boolean forceClosed = config.getBoolean(worldPath + "force-closed");

                // Create a new WorldData object and store it in the worlds collection
                WorldData worldData = new WorldData(world, openDate, openTime, closeTime, automaticOpen, isIgnored, forceClosed);
                worlds.put(world, worldData);
                TimePortals.getInstance().getLogger().info(() -> String.format("Loaded World: %s successfully", world.getName()));
            } catch (ParseException e) {
                TimePortals.getInstance().getLogger().warning(() -> String.format("Failed to load world: %s check worlds.yml", world.getName().toLowerCase()));
            }
        }
        // toList() gives an unmodifiable snapshot; the task does not see later map changes until
        // setWorlds is called again.
        worldsTask.setWorlds(worlds.values().stream().toList());
    }

    // Creates default configuration data for a specific world
    private void createDefaultWorldConfig(World world) {
        Date currentDate = new Date();
        FileConfiguration config = WorldConfigurationData.getInstance().getData();
        String path = "worlds." + world.getName().toLowerCase();

        // Set default values for world configuration
        config.set(path + ".automatic-open", false);
        // isOpen is written but loadWorlds does not read it back; it is recomputed from openDate.
        config.set(path + ".isOpen", true);
        config.set(path + ".force-closed", false);
        config.set(path + ".openDate", dateFormat.format(currentDate));
        config.set(path + ".openTime", "00:00:00");
        config.set(path + ".closeTime", "00:00:00");
        // New worlds start ignored.
        config.set(path + ".ignore", true);

        // Save the updated configuration
        WorldConfigurationData.getInstance().saveData();
    }

    // Gets the spawn location of the default world
    public Location getWorldSpawn() {
        // The first world Bukkit lists is treated as the default one.
        World world = Bukkit.getWorlds().get(0);
        return world.getSpawnLocation();
    }

    // Gives the default world
    public World getDefaultWorld() {
        return Bukkit.getWorlds().get(0);
    }

    // Gives the WorldData associated with a specified world name
    public Optional<WorldData> getWorldData(String worldName) {
        // Exact, case-sensitive match on the world name, unlike the lowercased config keys.
        WorldData worldData = worlds.values().stream()
                .filter(data -> data.getWorld().getName().equals(worldName))
                .findFirst()
                .orElse(null);
        return Optional.ofNullable(worldData);
    }

    // Sends messages when a world gets opened
    public void sendWorldOpenMessage(World world) {
        String message = Settings.WORLD_ENABLED;
        message = message.replace("%world%", Utils.fixWorldName(world.getName()));

        Message.sendGlobalMessage(message);
    }

    // Sends messages when a world gets closed
    public void sendWorldCloseMessage(World world) {
        String message = Settings.WORLD_DISABLED;
        message = message.replace("%world%", Utils.fixWorldName(world.getName()));

        Message.sendGlobalMessage(message);
    }

    public static WorldsManager getInstance() {
        return instance;
    }

    public int getWorldTaskId() {
        return worldTaskId;
    }
}
