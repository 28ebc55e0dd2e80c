/*
 * Covers the plug-in's start and stop: the files and commands set up on start, what stop cancels
 * and writes, what a stop and start keeps, and the update check's log lines against a local HTTP
 * server. stop and start are the same calls StandInTest makes around each test, so a restart
 * builds a new StandInServer and loads the plug-in again.
 */
package pl.draderix.timeportals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import com.sun.net.httpserver.HttpServer;

import net.md_5.bungee.api.ChatColor;

import org.junit.jupiter.api.Test;

import pl.draderix.timeportals.temp.TempPlayerConfigurationData;
import pl.draderix.timeportals.time.Time;
import pl.draderix.timeportals.world.WorldsManager;

class LifecycleTest extends StandInTest {

    @Test
    void startWritesTheFilesAndRegistersTheCommands() {
        // worlds.yml lists world_nether and event but not the main world, and carries comments
        // under worlds.
        assertTrue(yaml("worlds.yml").isSet("worlds.world_nether.openDate"));
        assertTrue(yaml("worlds.yml").getBoolean("worlds.event.ignore"));
        assertFalse(yaml("worlds.yml").isSet("worlds.world"));
        assertFalse(yaml("worlds.yml").getComments("worlds").isEmpty());
        assertTrue(file("config.yml").exists() && file("players-locations.yml").exists());
        assertNotNull(server.getCommandMap().getCommand("timeportals"));
        assertNotNull(server.getCommandMap().getCommand("portals"));
        // bStats, relocated in the jar, keeps its settings beside the plug-in's folder.
        assertTrue(new File(plugins.toFile(), "bStats/config.yml").exists());
    }

    @Test
    void stopCancelsTheWorldTaskAndWritesTheRecordedPlayers() throws Exception {
        bob.usePortal(world("event"));
        ticks(20);
        // Clearing the players section in memory means the file checked below can only get Bob's
        // entry from what disable writes.
        TempPlayerConfigurationData.getInstance().getData().set("players", null);
        int taskId = WorldsManager.getInstance().getWorldTaskId();

        plugin.setEnabled(false);

        // Disabling cancels the repeating world task.
        assertFalse(server.getScheduler().isQueued(taskId));
        ticks(20);
        // After the ticks the file holds Bob's record again, written on disable.
        assertEquals("world", yaml("players-locations.yml").getLocation("players." + bob.getUniqueId() + ".Bob.location").getWorld().getName());
    }

    @Test
    void restartKeepsWorldSettingsAndRecordedLocations() throws Exception {
        // Admin and Bob both leave records; Bob's keeps world_nether, where he stood before event.
        admin.usePortal(world("event"));
        bob.usePortal(world("world_nether"));
        bob.usePortal(world("event"));
        console("timeportals ignore event");
        console("timeportals auto-open event true");
        console("timeportals open-hour event 07:30");
        console("timeportals close-hour event 20");
        console("timeportals open-date event 2030/01/02-03:04:05");
        ticks(20);

        stop();
        start();
        // The new server has no players, so Bob joins again, straight into event.
        bob = server.join("Bob", world("event"));
        // Admin's entry comes first and Admin is online in "world" as the records load again.
        server.handle("reload");

        // Each setting made before the stop comes back from worlds.yml: ignore off, auto-open on
        // and both times and the date.
        assertFalse(data("event").isIgnored());
        assertTrue(data("event").isAutomaticOpen());
        // 07:30 is padded to 07:30:00 and 20 to 20:00:00.
        assertEquals("07:30:00 20:00:00 2030/01/02-03:04:05", plain(data("event").getOpenTime()) + " " + plain(data("event").getCloseTime()) + " " + data("event").getOpenDateString());
        console("timeportals disable event");
        // Disabling sends Bob to world_nether, so his record outlived the restart.
        assertEquals("world_nether", bob.getLocation().getWorld().getName());
    }

    private static String plain(Time time) {
        // Time's text carries '&' colour codes; they are turned into colours and then stripped so
        // only the digits remain.
        return ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', time.toString()));
    }

    @Test
    void updateCheckLogsTheOutcome() throws Exception {
        // Kept so the finally block can put the property back.
        String address = System.getProperty("timeportals.update-url");
        // Thread-safe list, as the check logs from an async task.
        List<String> log = new CopyOnWriteArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                log.add(ChatColor.stripColor(record.getMessage()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // An array so the handler lambda sees later changes to the answer.
        String[] answer = {"v1.0.1"};
        // Port 0 takes any free port, read back below.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // Only the query resource=105052 gets the version; any other gets an empty body.
            byte[] body = (exchange.getRequestURI().getQuery().equals("resource=105052") ? answer[0] : "").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        Logger.getLogger("TimePortals").addHandler(handler);
        try {
            ticks(1);
            // The start done before this test, with the address as it was, logs exactly one
            // failure.
            assertEquals(1, log.stream().filter(line -> line.startsWith("Unable to check for updates")).count());

            // The plug-in appends its resource id, giving the query resource=105052 that the
            // handler answers.
            System.setProperty("timeportals.update-url", "http://127.0.0.1:" + http.getAddress().getPort() + "/?resource=");
            // A restart is needed because the check runs when the plug-in starts.
            stop();
            start();
            ticks(1);
            assertTrue(log.contains("Plugin has an update. (v1.0.1)"));
            assertTrue(log.contains("https://www.spigotmc.org/resources/timeportals.105052/"));
            assertNull(log.stream().filter(line -> line.equals("Plugin is up to date.")).findAny().orElse(null));

            // A reply of 1.0.0 counts as up to date, while v1.0.1 counted as an update.
            answer[0] = "1.0.0";
            stop();
            start();
            ticks(1);
            assertTrue(log.contains("Plugin is up to date."));
        } finally {
            Logger.getLogger("TimePortals").removeHandler(handler);
            System.setProperty("timeportals.update-url", address);
            http.stop(0);
        }
    }
}
