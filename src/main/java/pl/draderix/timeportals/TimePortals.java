/*
 * Starts up and shuts down the plugin. On enable it stores itself as the shared static instance,
 * compares its own version with the latest one reported by the update checker, and writes the
 * default config. It then loads world and temp-player data, creates the managers and the message
 * holder, registers the world-change listener and the command class, and starts metrics. On
 * disable it cancels the world task whose id WorldsManager keeps, then saves temp players. Other
 * classes reach the plugin through getInstance, which returns null until onEnable has run.
 */
package pl.draderix.timeportals;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.saiintbrisson.bukkit.command.BukkitFrame;

import org.bstats.bukkit.Metrics;
import org.bukkit.plugin.java.JavaPlugin;

import pl.draderix.timeportals.commands.TimePortalCommand;
import pl.draderix.timeportals.listeners.WorldChangeListener;
import pl.draderix.timeportals.message.Message;
import pl.draderix.timeportals.settings.Settings;
import pl.draderix.timeportals.temp.TempPlayerConfigurationData;
import pl.draderix.timeportals.temp.TempPlayersManager;
import pl.draderix.timeportals.utils.UpdateChecker;
import pl.draderix.timeportals.utils.Utils;
import pl.draderix.timeportals.world.WorldConfigurationData;
import pl.draderix.timeportals.world.WorldsManager;

public final class TimePortals extends JavaPlugin {

    private static TimePortals instance;

    @Override
    public void onEnable() {
        // Set first so that anything built further down that calls getInstance gets this plugin
        // and not null.
        instance = this;

        new UpdateChecker(105052).getLatestVersion(version -> {

            Pattern p = Pattern.compile("\\d+");
            Matcher m = p.matcher(version);

            StringBuilder buffer = new StringBuilder();

            while (m.find()) {
                buffer.append(m.group()).append(".");
            }

            buffer = new StringBuilder(buffer.substring(0, buffer.length() - 1));

            // The cleaned text is compared with the plugin.yml version as plain text, ignoring
            // case, so the two must match digit for digit.
            if (getDescription().getVersion().equalsIgnoreCase(buffer.toString())) {
                getLogger().info(Utils.setColour("&6Plugin is up to date."));
            } else {
                // The message shows the raw reported version, not the cleaned one.
                getLogger().info(Utils.setColour("&cPlugin has an update. (&6" + version + "&c)"));
                getLogger().info(Utils.setColour("You can download from:"));
                getLogger().info(Utils.setColour("https://legacy.curseforge.com/minecraft/bukkit-plugins/timeportals/"));
                getLogger().info(Utils.setColour("https://www.spigotmc.org/resources/timeportals.105052/"));
            }
        });

        // Writes the bundled config only if no config file exists yet, so the objects created
        // below have a file to work with.
        saveDefaultConfig();
        new Settings();

        // World and temp-player data are loaded before the managers that use them are constructed.
        WorldConfigurationData.getInstance().load();
        TempPlayerConfigurationData.getInstance().load();

        new TempPlayersManager();
        new WorldsManager();
        new Message();

        final BukkitFrame frame = new BukkitFrame(this);

        getServer().getPluginManager().registerEvents(new WorldChangeListener(), this);
        frame.registerCommands(
                new TimePortalCommand()
        );

        new Metrics(this, 16138);
    }

    @Override
    public void onDisable() {
        // Cancels the world task by the id WorldsManager holds, then saves the temp players.
        getServer().getScheduler().cancelTask(WorldsManager.getInstance().getWorldTaskId());

        TempPlayersManager.getInstance().savePlayers();
    }

    public static TimePortals getInstance() {
        return instance;
    }
}
