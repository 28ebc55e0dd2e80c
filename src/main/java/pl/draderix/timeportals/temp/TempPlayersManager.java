/*
 * Keeps a record of each player who entered a gated world, with the location they came from.
 * Records are kept in memory keyed by UUID and mirrored in the YAML file under
 * players.<uuid>.<name>.location. The constructor reads the file, so
 * TempPlayerConfigurationData.load must run first. addPlayer changes the map at once, while file
 * writes and removals run as main-thread tasks 20 ticks later.
 */
package pl.draderix.timeportals.temp;

import java.util.HashMap;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

import pl.draderix.timeportals.TimePortals;

public class TempPlayersManager {

    private static TempPlayersManager instance;

    private final HashMap<UUID, TempPlayer> tempPlayers;

    public TempPlayersManager() {
        instance = this;
        tempPlayers = new HashMap<>();

        load();
    }

    public void load() {

        FileConfiguration config = TempPlayerConfigurationData.getInstance().getData();

        if (!config.isSet("players")) return;

        for (String key: config.getConfigurationSection("players").getKeys(false)) {

            UUID playerUniqueId = UUID.fromString(key);

            Player player = Bukkit.getPlayer(playerUniqueId);

            // An online player already in "world" is skipped, and the entries after it are still
            // read.
            if (player != null && (Bukkit.getOnlinePlayers().contains(player) && player.getLocation().getWorld().getName().equals("world"))) {
                continue;
            }

            // Only the first name key under the UUID is read. A save under a new name for the same
            // UUID adds a second key beside the old one.
            String playerName = config.getConfigurationSection("players." + key).getKeys(false).iterator().next();

            String path = "players." + playerUniqueId + "." + playerName;

            Location location = config.getLocation(path + ".location");

            tempPlayers.put(playerUniqueId, new TempPlayer(playerUniqueId, playerName, location));
        }
    }

    public boolean hasPlayer(Player player) {
        return tempPlayers.containsKey(player.getUniqueId());
    }

    public Optional<TempPlayer> getPlayer(Player player) {
        TempPlayer tmp = tempPlayers.getOrDefault(player.getUniqueId(), null);
        return tmp != null ? Optional.of(tmp) : Optional.empty();
    }

    /**
     * Runs 20 ticks later on the main thread. It removes both the map entry and the player's
     * whole file section.
     */
    public void removePlayer(final Player player) {

        Bukkit.getScheduler().runTaskLater(TimePortals.getInstance(), new Runnable() {
            @Override
            public void run() {

                tempPlayers.remove(player.getUniqueId());

                FileConfiguration config = TempPlayerConfigurationData.getInstance().getData();

                // Both checks let a file with no players section finish quietly, and the file is
                // saved only when an entry was actually removed.
                if (!config.isSet("players")) return;

                ConfigurationSection playersSection = config.getConfigurationSection("players");

                if (playersSection == null) return;

                if (playersSection.contains(player.getUniqueId().toString())) {
                    playersSection.set(player.getUniqueId().toString(), null);
                    TempPlayerConfigurationData.getInstance().saveData();
                }
            }
        }, 20);
    }

    /**
     * Replaces any earlier record for the same UUID, so only the newest origin location is kept.
     */
    public void addPlayer(TempPlayer tempPlayer) {
        this.tempPlayers.put(tempPlayer.playerUniqueId(), tempPlayer);
    }

    /**
     * Writes the lastLocation captured when the TempPlayer was built, not the player's position at
     * write time, and saves the whole file each time.
     */
    public void savePlayerLastLoc(final TempPlayer tempPlayer) {

        Bukkit.getScheduler().runTaskLater(TimePortals.getInstance(), new Runnable() {
            @Override
            public void run() {

                FileConfiguration config = TempPlayerConfigurationData.getInstance().getData();

                config.set("players." + tempPlayer.playerUniqueId() + "." + tempPlayer.playerName() + ".location", tempPlayer.lastLocation());

                TempPlayerConfigurationData.getInstance().saveData();
            }
        }, 20);
    }

    /**
     * Schedules one delayed write per record, so n records mean n full file saves. Nothing is
     * written when the map is empty.
     */
    public void savePlayers() {

        if (tempPlayers.isEmpty()) return;

        tempPlayers.values().forEach(this::savePlayerLastLoc);
    }

    public static TempPlayersManager getInstance() {
        return instance;
    }
}
