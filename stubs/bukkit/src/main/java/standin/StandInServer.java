// Stand-in for a Bukkit server, which no registry here serves: it creates the worlds named on its command line
// (the first is the default world), loads each plug-in jar named there, runs 20 ticks a second, and reads
// lines from standard input:
//   join <name> [world] | op <name> | as <name> <command...> | portal <name> <world> | tp <name> <world> | reload | stop
// Any other line is a console command. It prints the log, each message a sender receives and each move into another world.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server {

    private final File pluginsFolder;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, StandInPlayer> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final StandInPluginManager pluginManager = new StandInPluginManager();
    private final StandInScheduler scheduler = new StandInScheduler();
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final Logger logger = Logger.getLogger("Server");
    public final List<String> consoleMessages = new ArrayList<>();
    public final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public void sendMessage(String message) {
            consoleMessages.add(ChatColor.stripColor(message));
            System.out.println("[Console] " + ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };

    public StandInServer(File pluginsFolder, String... worldNames) {
        this.pluginsFolder = pluginsFolder;
        for (String name : worldNames) worlds.put(name, new StandInWorld(this, name));
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) root.removeHandler(handler);
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String name = record.getLoggerName() == null || record.getLoggerName().equals("Server") ? "" : "[" + record.getLoggerName() + "] ";
                System.out.println("[" + record.getLevel() + "] " + name + ChatColor.stripColor(String.valueOf(record.getMessage())));
                if (record.getThrown() != null) record.getThrown().printStackTrace(System.out);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        Bukkit.setServer(this);
    }

    // Reads plugin.yml through the loader, creates the class that "main" names and enables it.
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        // Each plug-in is enabled as soon as it loads, in command-line order; Bukkit first calls
        // onLoad on all plug-ins, orders them by depend and softdepend, and registers the commands
        // in plugin.yml, none of which happens here.
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()));
        plugins.add(plugin);
        logger.info("Enabling " + description.getName() + " v" + description.getVersion());
        plugin.setEnabled(true);
        return plugin;
    }

    // Disables the plug-in, lets its waiting one-shot tasks finish, then cancels what is left of its tasks.
    public void disablePlugin(JavaPlugin plugin) throws Exception {
        // Unlike Bukkit, which unregisters a plug-in's listeners on disable, this keeps them
        // registered, so they still receive events, and each handler runs twice per event if
        // onEnable registers them again.
        logger.info("Disabling " + plugin.getName());
        plugin.setEnabled(false);
        scheduler.runPending(plugin);
        scheduler.awaitAsync();
        scheduler.cancelTasks(plugin);
    }

    // Joins at the spawn of the world given, as a player who left the game there, else of the default world.
    public StandInPlayer join(String name, World... world) {
        // No PlayerJoinEvent is fired, and the same name always gives the same UUID, so joining
        // twice under one name replaces the earlier player in players.
        StandInPlayer player = new StandInPlayer(this, name, (world.length > 0 ? world[0] : getWorlds().get(0)).getSpawnLocation());
        players.put(player.getUniqueId(), player);
        logger.info(name + " joined the game in " + player.getLocation().getWorld().getName());
        return player;
    }

    private StandInPlayer player(String name) {
        return players.values().stream().filter(player -> player.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No player named " + name));
    }

    private World world(String name) {
        if (!worlds.containsKey(name)) throw new IllegalArgumentException("No world named " + name);
        return worlds.get(name);
    }

    // Carries out one line typed at the server.
    public void handle(String line) throws Exception {
        // A missing word throws ArrayIndexOutOfBoundsException, which main catches and logs as a
        // warning; the third word keeps the rest of the line, so "as bob tp a b" passes "tp a b".
        String[] words = line.trim().split(" +", 3);
        switch (words[0]) {
            case "join" -> join(words[1], words.length > 2 ? new World[]{world(words[2])} : new World[0]);
            case "op" -> player(words[1]).setOp(true);
            case "as" -> {
                if (!commandMap.dispatch(player(words[1]), words[2])) player(words[1]).sendMessage("Unknown command.");
            }
            case "portal" -> player(words[1]).usePortal(world(words[2]));
            case "tp" -> player(words[1]).teleport(world(words[2]).getSpawnLocation());
            case "reload" -> {
                // Disables and enables each plug-in again with the players still online, as a server reload does.
                for (JavaPlugin plugin : plugins) {
                    // The same plug-in objects are enabled again with their fields kept, while a
                    // Bukkit reload loads the jars again into new instances.
                    disablePlugin(plugin);
                    logger.info("Enabling " + plugin.getName());
                    plugin.setEnabled(true);
                }
            }
            default -> {
                if (!commandMap.dispatch(console, line)) console.sendMessage("Unknown command.");
            }
        }
    }

    public static void main(String[] args) throws Exception {
        List<String> worldNames = new ArrayList<>();
        List<URL> jars = new ArrayList<>();
        for (String arg : args) {
            if (arg.endsWith(".jar")) jars.add(new File(arg).toURI().toURL()); else worldNames.add(arg);
        }
        StandInServer server = new StandInServer(new File("plugins"), worldNames.toArray(String[]::new));
        for (URL jar : jars) server.loadPlugin(new URLClassLoader(new URL[]{jar}, StandInServer.class.getClassLoader()));

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (Exception ignored) {
                // The end of input stops the server as "stop" does.
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        long nextTick = System.nanoTime();
        while (true) {
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (line.isBlank()) continue;
                System.out.println("> " + line);
                if (line.trim().equals("stop")) {
                    for (JavaPlugin plugin : server.plugins) server.disablePlugin(plugin);
                    server.logger.info("Server stopped");
                    System.exit(0);
                }
                try {
                    server.handle(line);
                } catch (RuntimeException e) {
                    server.logger.warning(e.toString());
                }
            }
            server.scheduler.tick();
            nextTick += 50_000_000L;
            Thread.sleep(Math.max(0, (nextTick - System.nanoTime()) / 1_000_000));
        }
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "1.0.0-stand-in";
    }

    @Override
    public boolean getOnlineMode() {
        return false;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<StandInPlayer> getOnlinePlayers() {
        return players.values();
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.get(id);
    }

    @Override
    public List<World> getWorlds() {
        return List.copyOf(worlds.values());
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name);
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public CommandMap getCommandMap() {
        return commandMap;
    }
}
