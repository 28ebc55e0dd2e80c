/*
 * Base for the plug-in tests. Before each test it builds a new StandInServer over a temporary
 * plugins folder with the worlds world, world_nether and event, loads TimePortals and joins Admin
 * as op and Bob without op; after each it disables the plug-in if still enabled. Helpers send
 * console lines, run ticks and read worlds, WorldData and the plug-in's files on disk.
 */
package pl.draderix.timeportals;

import java.io.File;
import java.nio.file.Path;

import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import pl.draderix.timeportals.world.WorldData;
import pl.draderix.timeportals.world.WorldsManager;
import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Enables TimePortals on the stand-in server with the worlds world, world_nether and event, as a server would.
 */
abstract class StandInTest {

    /**
     * JUnit gives each test a new empty folder, so no files carry over between tests.
     */
    @TempDir
    Path plugins;
    StandInServer server;
    JavaPlugin plugin;
    StandInPlayer admin, bob;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(plugins.toFile(), "world", "world_nether", "event");
        plugin = server.loadPlugin(getClass().getClassLoader());
        admin = server.join("Admin");
        admin.setOp(true);
        bob = server.join("Bob");
    }

    @AfterEach
    void stop() throws Exception {
        // Tests that stop the plug-in themselves leave it disabled already.
        if (plugin.isEnabled()) server.disablePlugin(plugin);
    }

    // Runs n ticks, then waits for the async tasks they started.
    void ticks(int n) throws Exception {
        // Each tick runs the due sync tasks; awaitAsync then waits for the async ones, such as
        // saves.
        for (int i = 0; i < n; i++) server.getScheduler().tick();
        server.getScheduler().awaitAsync();
    }

    void console(String line) {
        server.getCommandMap().dispatch(server.console, line);
    }

    World world(String name) {
        return server.getWorld(name);
    }

    WorldData data(String name) {
        // Throws when WorldsManager has no data for the name.
        return WorldsManager.getInstance().getWorldData(name).orElseThrow();
    }

    File file(String name) {
        // The plug-in's files live in plugins/TimePortals.
        return new File(plugins.toFile(), "TimePortals/" + name);
    }

    YamlConfiguration yaml(String name) {
        // Reads from disk on each call, so only what was saved is seen.
        return YamlConfiguration.loadConfiguration(file(name));
    }

    String last(StandInPlayer player) {
        // null when the player got no message yet.
        return player.messages.isEmpty() ? null : player.messages.get(player.messages.size() - 1);
    }

    String lastConsole() {
        return server.consoleMessages.get(server.consoleMessages.size() - 1);
    }
}
