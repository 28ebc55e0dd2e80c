/*
 * Keeps one world's portal state: automatic opening, open, force-closed and ignored flags, its
 * open date and its daily open and close times. isOpen is derived in the constructors from whether
 * the open date has passed. Time and date strings are checked with regexes before parsing. Each
 * flag setter changes its field at once and schedules a write of one key under "worlds.<lower-case
 * world name>" in the shared WorldConfigurationData, then saves the whole file.
 */
package pl.draderix.timeportals.world;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

import pl.draderix.timeportals.TimePortals;
import pl.draderix.timeportals.temp.TempPlayer;
import pl.draderix.timeportals.temp.TempPlayersManager;
import pl.draderix.timeportals.time.Time;
import pl.draderix.timeportals.utils.Utils;

public class WorldData {
    private boolean automaticOpen = false;
    private boolean isOpen = true;
    private boolean forceClosed = false;
    private Date openDate;
    private final World world;
    /**
     * Both stay null after the first two constructors; only the full constructor and setOpenTime
     * or setCloseTime assign them.
     */
    private Time openTime, closeTime;
    private boolean isIgnored;

    /**
     * Open date is now, isOpen keeps its default true, and the world starts ignored.
     */
    public WorldData(World world) {
        this.openDate = new Date();
        this.world = world;
        this.isIgnored = true;
    }

    /**
     * isOpen is true only if the given date has already passed at construction; it is not updated
     * here as time goes on.
     */
    public WorldData(World world, Date openDate) {
        this.openDate = openDate;
        this.world = world;
        this.isOpen = dateIsAfter();
        this.isIgnored = true;
    }

    @Override
    public String toString() {
        return String.format("World: %s automaticOpen: %s forceClose: %s openDate: %s isOpen: %s isIgnored: %s openTime: %s closeTime: %s",
                world.getName(),
                automaticOpen,
                forceClosed,
                WorldsManager.getInstance().dateFormat.format(openDate),
                isOpen,
                isIgnored,
                openTime.toString(),
                closeTime.toString()
        );
    }

    /**
     * Builds the chat lines for this world: a banner with the name from Utils.fixWorldName, one
     * line per field with true shown as &2 and false as &c, and the same banner to close.
     */
    public List<String> toStringList() {
        List<String> list = new ArrayList<>();
        list.add(Utils.setColour("&1&m------------------&e&l" + Utils.fixWorldName(world.getName()) + "&1&m------------------"));
        list.add(Utils.setColour("&9Automatic-Open&8: " + (automaticOpen ? "&2true" : "&cfalse")));
        list.add(Utils.setColour("&9IsOpen&8: " + (isOpen ? "&2true" : "&cfalse")));
        list.add(Utils.setColour("&9Force-Closed&8: " + (forceClosed ? "&2true" : "&cfalse")));
        list.add(Utils.setColour("&9Open-Date&8: &f" + WorldsManager.getInstance().dateFormat.format(openDate)));
        list.add(Utils.setColour("&9Open-Time&8: &f" + openTime.toString()));
        list.add(Utils.setColour("&9Close-Time&8: &f" + closeTime.toString()));
        list.add(Utils.setColour("&9IsIgnored&8: " + (isIgnored ? "&2true" : "&cfalse")));
        list.add(Utils.setColour("&1&m------------------&e&l" + Utils.fixWorldName(world.getName()) + "&1&m------------------"));
        return list;
    }

    /**
     * Used by WorldsManager.loadWorlds with values read from worlds.yml. An open or close time
     * that fails timeFormatIsValid becomes 00:00:00 and is logged at info level, so a bad entry
     * does not stop the world from loading.
     */
    public WorldData(World world, Date openDate, String openTime, String closeTime, boolean automaticOpen, boolean isIgnored, boolean forceClosed) {
        this.openDate = openDate;
        this.world = world;
        this.isOpen = dateIsAfter();
        this.automaticOpen = automaticOpen;
        this.isIgnored = isIgnored;
        this.forceClosed = forceClosed;
        if(!setOpenTime(openTime)) {
            this.openTime = new Time(0);
            TimePortals.getInstance().getLogger().info(() -> String.format("Please correct this data: openTime: %s", openTime));
        }
        if(!setCloseTime(closeTime)) {
            this.closeTime = new Time(0);
            TimePortals.getInstance().getLogger().info(() -> String.format("Please correct this data: closeTime: %s", closeTime));
        }
    }

    /**
     * Returns false and keeps the previous value when the text fails the regex. Accepted text is
     * already in range, so the Time constructor does not reach its warning path.
     */
    public boolean setOpenTime(String openTime) {
        if(timeFormatIsValid(openTime)) {
            this.openTime = new Time(openTime);
            return true;
        }
        return false;
    }

    public boolean setCloseTime(String closeTime) {
        if(timeFormatIsValid(closeTime)) {
            this.closeTime = new Time(closeTime);
            return true;
        }
        return false;
    }

    /**
     * The regex rejects wrong shapes first; then the shared dateFormat parses, and a
     * ParseException is logged and also returns false. Only the field changes here, and saveTime
     * writes it to the file.
     */
    public boolean setOpenDate(String openDate) {
        if (!openDateIsValid(openDate)) return false;
        try {
            this.openDate = WorldsManager.getInstance().dateFormat.parse(openDate);
            return true;
        }
        catch (ParseException ex) {
            TimePortals.getInstance().getLogger().log(Level.WARNING, String.format("Invalid OpenDate format: %s", openDate));
            return false;
        }
    }

    /**
     * Strictly after, so at the exact open instant this is still false.
     */
    public boolean dateIsAfter() {
        Date currentDate = new Date();
        return currentDate.after(openDate);
    }

    public boolean timeFormatIsValid(String time) {
        // Definiujemy wyrażenie regularne
        String regex = "^(?:[01]?[0-9]|2[0-3])(?::[0-5][0-9](?::[0-5][0-9])?)?$";
        // The hour has one or two digits up to 23, with optional two-digit minutes and seconds:
        // "7", "07:30" and "23:59:59" pass, while "24", "7:5" and "7:30:" fail.
        return Pattern.matches(regex, time);
    }

    public boolean openDateIsValid(String date) {
        // Requires the zero-padded yyyy/MM/dd-HH:mm:ss shape of dateFormat, but checks each
        // field's range only, so day 31 passes for any month and the parse in setOpenDate decides
        // the result.
        return Pattern.matches("^\\d{4}/(0[1-9]|1[0-2])/(0[1-9]|[12][0-9]|3[01])-(0[0-9]|1[0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])$", date);
    }

    public void kickPlayerFromWorld() {
        if(world.getPlayers().isEmpty()) return;
        for(Player player : world.getPlayers()) {
            Optional<TempPlayer> optional = TempPlayersManager.getInstance().getPlayer(player);
            // The destination is the location TempPlayersManager recorded, else the bed spawn,
            // else the spawn of the server's first world.
            Location lastLocation = optional.isPresent() ? optional.get().lastLocation() : (player.getBedSpawnLocation() != null) ? player.getBedSpawnLocation() : WorldsManager.getInstance().getWorldSpawn();
            player.teleport(lastLocation);
            // The tracked entry is dropped after teleporting, so a later kick of the same player
            // falls back to bed or first-world spawn.
            TempPlayersManager.getInstance().removePlayer(player);
        }
    }

    public String getOpenDateString() {
        return WorldsManager.getInstance().dateFormat.format(openDate);
    }

    public void setOpen(boolean open) {
        this.isOpen = open;
        // Runs 20 ticks later on the main thread; the field changes immediately, and each call
        // saves the whole file.
        Bukkit.getScheduler().runTaskLater(TimePortals.getInstance(), new Runnable() {
            @Override
            public void run() {
                FileConfiguration config = WorldConfigurationData.getInstance().getData();
                String path = "worlds." + world.getName().toLowerCase();
                config.set(path + ".isOpen", open);
                WorldConfigurationData.getInstance().saveData();
            }
        }, 20L);
    }

    /**
     * Same 20-tick write as setOpen, under force-closed, the key loadWorlds reads; a world named
     * Mine_A is stored at worlds.mine_a.force-closed.
     */
    public void setForceClosed(boolean forceClosed) {
        this.forceClosed = forceClosed;
        Bukkit.getScheduler().runTaskLater(TimePortals.getInstance(), new Runnable() {
            @Override
            public void run() {
                FileConfiguration config = WorldConfigurationData.getInstance().getData();
                String path = "worlds." + world.getName().toLowerCase();
                config.set(path + ".force-closed", forceClosed);
                WorldConfigurationData.getInstance().saveData();
            }
        }, 20L);
    }

    public void setAutomaticOpen(boolean automaticOpen) {
        this.automaticOpen = automaticOpen;
        Bukkit.getScheduler().runTaskLater(TimePortals.getInstance(), new Runnable() {
            @Override
            public void run() {
                FileConfiguration config = WorldConfigurationData.getInstance().getData();
                String path = "worlds." + world.getName().toLowerCase();
                config.set(path + ".automatic-open", automaticOpen);
                WorldConfigurationData.getInstance().saveData();
            }
        }, 20L);
    }

    /**
     * The key is ignore, not isIgnored, because that is the name loadWorlds reads back.
     */
    public void setIgnored(boolean ignored) {
        this.isIgnored = ignored;
        Bukkit.getScheduler().runTaskLater(TimePortals.getInstance(), new Runnable() {
            @Override
            public void run() {
                FileConfiguration config = WorldConfigurationData.getInstance().getData();
                String path = "worlds." + world.getName().toLowerCase();
                config.set(path + ".ignore", ignored);
                WorldConfigurationData.getInstance().saveData();
            }
        }, 20L);
    }

    /**
     * The time and date setters only change fields, so this call is what persists them. The Time
     * objects and open date are read when the task runs, not when it is scheduled.
     */
    public void saveTime() {
        Bukkit.getScheduler().runTaskLater(TimePortals.getInstance(), new Runnable() {
            @Override
            public void run() {
                FileConfiguration config = WorldConfigurationData.getInstance().getData();
                String path = "worlds." + world.getName().toLowerCase();
                // Stored zero-padded without colour codes so it passes timeFormatIsValid on the
                // next load, e.g. 7:5:0 is written as "07:05:00".
                config.set(path + ".openTime", String.format("%02d:%02d:%02d",
                        openTime.getHour(),
                        openTime.getMinutes(),
                        openTime.getSeconds()
                ));
                config.set(path + ".closeTime", String.format("%02d:%02d:%02d",
                        closeTime.getHour(),
                        closeTime.getMinutes(),
                        closeTime.getSeconds()
                ));
                // Formatted with the same dateFormat that loadWorlds parses, so the value is read
                // back unchanged.
                config.set(path + ".openDate", WorldsManager.getInstance().dateFormat.format(openDate));
                WorldConfigurationData.getInstance().saveData();
            }
        }, 20L);
    }

    public boolean isAutomaticOpen() {
        return automaticOpen;
    }

    /**
     * Not recomputed here; it holds the constructor's date check or the last setOpen value.
     */
    public boolean isOpen() {
        return isOpen;
    }

    public boolean isForceClosed() {
        return forceClosed;
    }

    public Date getOpenDate() {
        return openDate;
    }

    public World getWorld() {
        return world;
    }

    public Time getOpenTime() {
        return openTime;
    }

    public Time getCloseTime() {
        return closeTime;
    }

    public boolean isIgnored() {
        return isIgnored;
    }
}
