/*
 * Sends timeportals command lines from the console and from two players, Admin and Bob, and checks
 * the exact replies, the state WorldsManager holds and what reaches worlds.yml. Each test starts
 * from the setup in StandInTest, where event is open, ignored, not force-closed and not automatic.
 * Replies are read in order from server.consoleMessages or a player's messages list, so indexes
 * depend on how many lines the earlier commands printed. File checks come after ticks(20), which
 * runs scheduled tasks and waits for async ones, so the written file is the one read.
 */
package pl.draderix.timeportals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandsTest extends StandInTest {

    private static final String NO_NAME = "TimePortals Please provide a world name!";
    private static final String TIME_FORMAT = "TimePortals Please enter the time in the format: hour:minutes:seconds";
    /**
     * The sample date is fixed text in the format hint, not the current date.
     */
    private static final String DATE_FORMAT = "TimePortals Please enter the time in the format: 2024/01/28-hour:minutes:seconds";
    private static final String TRUE_OR_FALSE = "TimePortals Please provide true or false";

    @Test
    void helpAndPermissions() {
        console("timeportals");
        // Bare timeportals prints the help, 14 lines on the console.
        assertEquals(14, server.consoleMessages.size());
        // portals reaches the same command, and an op player gets the same 14 lines the console
        // did.
        server.getCommandMap().dispatch(admin, "portals");
        assertEquals(14, admin.messages.size());
        assertEquals(server.consoleMessages, admin.messages);

        server.getCommandMap().dispatch(bob, "timeportals");
        // Bob is neither op nor given the permission, so both the bare command and a subcommand
        // are refused and close is never applied; event stays open.
        server.getCommandMap().dispatch(bob, "timeportals close event");
        assertEquals(List.of("You don't have permission to run this command.", "You don't have permission to run this command."), bob.messages);
        assertTrue(data("event").isOpen());
    }

    @Test
    void localtimeAndInfo() {
        console("timeportals localtime");
        // The local time uses the same yyyy/MM/dd-HH:mm:ss form as open dates.
        assertTrue(lastConsole().matches("TimePortals Current Time: \\d{4}/\\d{2}/\\d{2}-\\d{2}:\\d{2}:\\d{2}"));
        console("timeportals info");
        assertEquals(NO_NAME, lastConsole());
        console("timeportals info world");
        // world exists on the server but has no entry in worlds.yml, so info does not find it.
        assertEquals("TimePortals No world found with name: world", lastConsole());
        console("timeportals info event");
        // The three earlier replies fill indexes 0 to 2, so info event starts at 3; indexes 4 to 6
        // are its second to fourth lines and index 10 its eighth.
        assertEquals(List.of("Automatic-Open: false", "IsOpen: true", "Force-Closed: false"), server.consoleMessages.subList(4, 7));
        assertEquals("IsIgnored: true", server.consoleMessages.get(10));
    }

    @Test
    void ignoreTogglesAndSaves() throws Exception {
        console("timeportals ignore event");
        // ignore prints the same block as info; its eighth line, index 7 as the first output of
        // this test, shows the flipped value.
        assertEquals("IsIgnored: false", server.consoleMessages.get(7));
        ticks(20);
        // The default true makes a missing key fail the test too.
        assertFalse(yaml("worlds.yml").getBoolean("worlds.event.ignore", true));
        console("timeportals ignore event");
        assertTrue(data("event").isIgnored());
    }

    @Test
    void worldsListsPlainNamesOrClickableLines() {
        console("timeportals worlds");
        // The console gets plain "- name" lines for world_nether and event.
        assertTrue(server.consoleMessages.containsAll(List.of("- world_nether", "- event")));
        server.getCommandMap().dispatch(admin, "timeportals worlds");
        // A player gets each line with a click action that runs info for that world.
        assertTrue(admin.messages.contains("- event [click: /timeportals info event]"));

        // The leading slash is dropped by the command map, so this runs info event.
        server.getCommandMap().dispatch(admin, "/timeportals info event");
        // Fourth line from the end of info is Open-Time, 00:00:00 while none is set.
        assertEquals("Open-Time: 00:00:00", admin.messages.get(admin.messages.size() - 4));
    }

    @Test
    void openAndCloseAnnounceAndSendPlayersAway() throws Exception {
        // Bob enters first so that closing has someone to send back.
        bob.usePortal(world("event"));
        // This turns ignore off, so the check on the file below shows that closing by hand sets it
        // again.
        console("timeportals ignore event");
        server.getCommandMap().dispatch(admin, "timeportals close event");
        // The sender's confirmation arrives first; the broadcast to every player comes last.
        assertEquals("TimePortals You closed the world: event", admin.messages.get(0));
        assertEquals("The Event has been turned off.", last(admin));
        assertEquals("The Event has been turned off.", last(bob));
        // Bob came from world, so closing returns him there.
        assertEquals("world", bob.getLocation().getWorld().getName());
        console("timeportals close event");
        assertEquals("TimePortals World: event is already closed", lastConsole());
        ticks(20);
        assertFalse(yaml("worlds.yml").getBoolean("worlds.event.isOpen"));
        assertTrue(yaml("worlds.yml").getBoolean("worlds.event.ignore"));

        console("timeportals open event");
        assertEquals("The Event has been turned on.", last(bob));
        console("timeportals open event");
        assertEquals("TimePortals World: event is already open", lastConsole());
        console("timeportals close");
        assertEquals(NO_NAME, lastConsole());
    }

    @Test
    void openAndCloseHours() throws Exception {
        // A world name without a time is refused before any time is parsed.
        console("timeportals open-hour event");
        assertEquals("TimePortals Please indicate the time! e.g. 10:00", lastConsole());
        console("timeportals open-hour nope 10");
        assertEquals("TimePortals No world found with name: nope", lastConsole());
        // 24 is past the last hour, 7:5 has one-digit minutes and ten is no number; each gets the
        // format hint.
        for (String wrong : List.of("24", "7:5", "ten")) {
            console("timeportals close-hour event " + wrong);
            assertEquals(TIME_FORMAT, lastConsole());
        }
        // A bare hour is accepted and padded: 7 becomes 07:00:00.
        console("timeportals open-hour event 7");
        assertEquals("TimePortals You have changed the time the world opens: 07:00:00", lastConsole());
        console("timeportals close-hour event 23:59:59");
        assertEquals("TimePortals You have changed the time the world closed: 23:59:59", lastConsole());
        ticks(20);
        // Both times are stored as HH:mm:ss strings.
        assertEquals("07:00:00", yaml("worlds.yml").getString("worlds.event.openTime"));
        assertEquals("23:59:59", yaml("worlds.yml").getString("worlds.event.closeTime"));
    }

    @Test
    void disableTogglesForceClosed() throws Exception {
        bob.usePortal(world("event"));
        // disable force-closes event and sends Bob back to world.
        console("timeportals disable event");
        assertEquals("TimePortals You disabled the world: event", lastConsole());
        assertEquals("The Event has been turned off.", last(bob));
        assertEquals("world", bob.getLocation().getWorld().getName());
        ticks(20);
        assertTrue(yaml("worlds.yml").getBoolean("worlds.event.force-closed"));
        // After reload the second disable still reads force-closed as set, so the flag survived
        // the reload and this call enables.
        console("timeportals reload");

        console("timeportals disable event");
        assertEquals("TimePortals You enabled the world: event", lastConsole());
        assertFalse(data("event").isForceClosed());
    }

    @Test
    void autoOpenTakesTrueOrFalse() throws Exception {
        console("timeportals auto-open event");
        assertEquals(TRUE_OR_FALSE, lastConsole());
        // Only true or false are taken; maybe gets the same hint as a missing value.
        console("timeportals auto-open event maybe");
        assertEquals(TRUE_OR_FALSE, lastConsole());
        // TRUE is accepted, so case does not matter.
        console("timeportals auto-open event TRUE");
        assertEquals("TimePortals You have enabled automatic opening for the world: event", lastConsole());
        ticks(20);
        assertTrue(yaml("worlds.yml").getBoolean("worlds.event.automatic-open"));
        console("timeportals auto-open event false");
        assertFalse(data("event").isAutomaticOpen());
    }

    @Test
    void openDateTakesTheDateFormat() throws Exception {
        console("timeportals open-date event");
        assertEquals(DATE_FORMAT, lastConsole());
        // Dashes in the date are refused; the full yyyy/MM/dd-HH:mm:ss form is needed.
        console("timeportals open-date event 2030-01-02");
        assertEquals(DATE_FORMAT, lastConsole());
        console("timeportals open-date event 2030/01/02-03:04:05");
        assertEquals("TimePortals The world will open up: 2030/01/02-03:04:05", lastConsole());
        ticks(20);
        assertEquals("2030/01/02-03:04:05", yaml("worlds.yml").getString("worlds.event.openDate"));
    }

    @Test
    void reloadRereadsMessagesAndWorlds() throws Exception {
        // config.yml now holds just the world-enabled message, with %world% left to be filled in.
        Files.writeString(file("config.yml").toPath(), "world-enabled: 'Opened %world%!'\n");
        String worlds = Files.readString(file("worlds.yml").toPath());
        // Flips automatic-open only where it is the first key under event, as the regex needs it
        // straight after event:.
        Files.writeString(file("worlds.yml").toPath(), worlds.replaceFirst("(event:\\s+automatic-open:) false", "$1 true"));

        console("timeportals reload");

        assertEquals("TimePortals Plugin reloaded", lastConsole());
        assertTrue(data("event").isAutomaticOpen());
        console("timeportals close event");
        console("timeportals open event");
        // Reopening uses the reloaded message, with %world% filled in as Event.
        assertEquals("Opened Event!", last(bob));
    }
}
