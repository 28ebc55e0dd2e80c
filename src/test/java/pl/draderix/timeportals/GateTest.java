/*
 * Checks the gate on event: who gets in, what a refused player is told and where they stay, how
 * admitted players' return spots are kept in TempPlayersManager and players-locations.yml, and how
 * the repeating world task opens and closes event by date and hours. Players enter through
 * usePortal or teleport; a refused player stays in world, where StandInServer puts new players.
 * Each check reads the player's last message.
 */
package pl.draderix.timeportals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

import pl.draderix.timeportals.temp.TempPlayersManager;
import standin.StandInPlayer;

class GateTest extends StandInTest {

    // A new player steps into a portal to event: true when refused, where they stood, with the message.
    private boolean refused(String message) {
        // A fresh player per call, named from the online count (P2 first, as Admin and Bob are
        // online), so a throttled refusal for an earlier player cannot hide the message.
        StandInPlayer player = server.join("P" + server.getOnlinePlayers().size());
        player.usePortal(world("event"));
        assertEquals(message, last(player));
        return player.getLocation().getWorld().getName().equals("world");
    }

    @Test
    void admittedPlayerIsRecordedUntilBackInWorld() throws Exception {
        bob.usePortal(world("event"));
        assertEquals("event", bob.getLocation().getWorld().getName());
        assertTrue(TempPlayersManager.getInstance().hasPlayer(bob));
        ticks(20);
        // Records sit under the player's UUID and name, and keep the location they left, here
        // world.
        String path = "players." + bob.getUniqueId() + ".Bob.location";
        assertEquals("world", yaml("players-locations.yml").getLocation(path).getWorld().getName());

        // Returning to world drops both the in-memory record and the file entry.
        bob.teleport(world("world").getSpawnLocation());
        ticks(20);
        assertFalse(TempPlayersManager.getInstance().hasPlayer(bob));
        assertNull(yaml("players-locations.yml").getLocation(path));
    }

    @Test
    void eachClosedStateRefusesEntry() {
        console("timeportals disable event");
        assertTrue(refused("World: Event is closed"));

        // The second disable enables event again, so the plain close is what refuses next.
        console("timeportals disable event");
        console("timeportals close event");
        assertTrue(refused("World: Event is closed"));

        // Ignore goes off here so the open date and hours take effect.
        console("timeportals ignore event");
        console("timeportals open-date event 2999/01/01-00:00:00");
        assertTrue(refused("The Event will open on: 2999/01/01-00:00:00"));

        // A past open date no longer names a date but event stays closed.
        console("timeportals open-date event 2000/01/01-00:00:00");
        assertTrue(refused("World: Event is closed"));

        console("timeportals auto-open event true");
        // With auto-open on, opening at 00:00:00 and closing at 00:00:01 leaves a one-second
        // window, so the refusal names the hours.
        console("timeportals close-hour event 00:00:01");
        assertTrue(refused("The Event is on during the hours: 00:00:00 until 00:00:01."));
    }

    @Test
    void refusalsAreThrottledAndTeleportsGatedToo() {
        console("timeportals disable event");
        bob.usePortal(world("event"));
        // The teleport is refused too, yet Bob gets no second "closed" message, since refusals are
        // throttled.
        assertFalse(bob.teleport(world("event").getSpawnLocation()));
        assertEquals(List.of("The Event has been turned off.", "World: Event is closed"), bob.messages);
        assertEquals("world", bob.getLocation().getWorld().getName());
    }

    @Test
    void worldTaskOpensAndClosesByDateAndHours() throws Exception {
        bob.usePortal(world("event"));
        console("timeportals ignore event");
        console("timeportals open-date event 2999/01/01-00:00:00");
        ticks(20);
        // Before the open date the task only clears the open flag.
        assertFalse(data("event").isOpen());
        // Bob is inside event but is neither told nor moved.
        assertEquals(0, bob.messages.size());

        // With a past date the task opens event and tells every player.
        console("timeportals open-date event 2000/01/01-00:00:00");
        ticks(20);
        assertTrue(data("event").isOpen());
        assertEquals("The Event has been turned on.", last(admin));

        console("timeportals auto-open event true");
        // The one-second hours window makes the task close event and send Bob back.
        console("timeportals close-hour event 00:00:01");
        ticks(20);
        assertFalse(data("event").isOpen());
        assertEquals("The Event has been turned off.", last(bob));
        assertEquals("world", bob.getLocation().getWorld().getName());

        // Widening the window to 23:59:59 lets the next run open event again.
        console("timeportals close-hour event 23:59:59");
        ticks(20);
        assertTrue(data("event").isOpen());
    }

    @Test
    void closingSendsToRecordedLocationElseBedElseDefaultSpawn() {
        // Bob enters event from world_nether, so his record keeps the nether spawn.
        bob.usePortal(world("world_nether"));
        bob.usePortal(world("event"));
        // A teleport inside event keeps the record and is not gated.
        bob.teleport(new Location(world("event"), 5, 64, 5));
        // Players who join straight into event have no record: Sleeper has a bed location to fall
        // back on, Newcomer has none and goes to world's spawn.
        StandInPlayer sleeper = server.join("Sleeper", world("event"));
        Location bed = new Location(world("world"), 100, 64, 100);
        sleeper.setBedSpawnLocation(bed);
        StandInPlayer newcomer = server.join("Newcomer", world("event"));

        console("timeportals close event");

        // Compared as text because Location has no equals of its own.
        assertEquals(world("world_nether").getSpawnLocation().toString(), bob.getLocation().toString());
        assertEquals(bed, sleeper.getLocation());
        assertEquals(world("world").getSpawnLocation().toString(), newcomer.getLocation().toString());
    }
}
