/*
 * Gates player entry into worlds that have a WorldData record, whether the player arrives by
 * portal or by teleport. Each handler ignores events with no destination. When the target is the
 * world named "world", it clears the player's stored record. Otherwise it passes the event and the
 * world's data to execute. execute cancels the move with a throttled chat message when the world
 * is disabled, before its open date, or outside its automatic hours. A move it lets through
 * records where the player came from in TempPlayersManager.
 */
package pl.draderix.timeportals.listeners;

import java.util.Optional;

import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

import pl.draderix.timeportals.message.Message;
import pl.draderix.timeportals.settings.Settings;
import pl.draderix.timeportals.temp.TempPlayer;
import pl.draderix.timeportals.temp.TempPlayersManager;
import pl.draderix.timeportals.time.Time;
import pl.draderix.timeportals.utils.Utils;
import pl.draderix.timeportals.world.WorldData;
import pl.draderix.timeportals.world.WorldsManager;

public class WorldChangeListener implements Listener {

    @EventHandler
    public void onPortal(PlayerPortalEvent e) {

        if (e.getTo() == null) return;

        World toWorld = e.getTo().getWorld();

        if (toWorld == null) return;

        // Entering "world" removes the player's record (after a 20-tick delay), and no gate
        // applies there.
        if (toWorld.getName().equals("world")) {

            TempPlayersManager.getInstance().removePlayer(e.getPlayer());

            return;
        }

        Optional<WorldData> optionalWorldData = WorldsManager.getInstance().getWorldData(toWorld);

        // Worlds that WorldsManager does not know are not gated at all.
        if (optionalWorldData.isEmpty()) return;

        WorldData worldData = optionalWorldData.get();

        execute(e, worldData);
    }

    /**
     * Takes PlayerTeleportEvent so that portal events, a subclass of it, can share this method.
     * The checks run in order, and the first one that fails sends its message, cancels the event
     * and returns, so each call sends at most one message.
     */
    private void execute(PlayerTeleportEvent e, WorldData worldData) {

        // An ignored world lets players in only while its open flag is set, and WorldsTask never
        // changes that flag for ignored worlds.
        if (worldData.isForceClosed() || (worldData.isIgnored() && !worldData.isOpen())) {

            String worldIsDisabledMessage = Settings.WORLD_IS_DISABLED;
            worldIsDisabledMessage = worldIsDisabledMessage.replace("%world%", Utils.fixWorldName(worldData.getWorld().getName()));

            Message.sendOnceMessage(e.getPlayer(), worldIsDisabledMessage);

            e.setCancelled(true);

            return;
        }

        if (!worldData.isOpen()) {

            // Before the open date is reached, the message shows the date from getOpenDateString
            // instead of the hours.
            if (!worldData.dateIsAfter()) {

                String worldClosedMessage = Settings.WORLD_FIRST_OPEN;
                worldClosedMessage = worldClosedMessage.replace("%world%", Utils.fixWorldName(worldData.getWorld().getName()));
                worldClosedMessage = worldClosedMessage.replace("%date%", worldData.getOpenDateString());

                Message.sendOnceMessage(e.getPlayer(), worldClosedMessage);

                e.setCancelled(true);

                return;
            }

            Time openTime = worldData.getOpenTime();
            Time closeTime = worldData.getCloseTime();

            // Open and close times that match in every field leave no daily window, so the world
            // is reported as disabled.
            if (worldData.isForceClosed() || (openTime.getHour() == closeTime.getHour() && openTime.getMinutes() == closeTime.getMinutes() && openTime.getSeconds() == closeTime.getSeconds())) {

                String worldIsDisabledMessage = Settings.WORLD_IS_DISABLED;
                worldIsDisabledMessage = worldIsDisabledMessage.replace("%world%", Utils.fixWorldName(worldData.getWorld().getName()));

                Message.sendOnceMessage(e.getPlayer(), worldIsDisabledMessage);

                e.setCancelled(true);

                return;
            }

            // A closed world with automatic opening is outside its hours. A closed world without
            // automatic opening falls through this check and the player is let in.
            if (worldData.dateIsAfter() && worldData.isAutomaticOpen()) {

                String worldActiveHoursMessage = Settings.WORLD_ACTIVE_HOURS;
                worldActiveHoursMessage = worldActiveHoursMessage.replace("%world%", Utils.fixWorldName(worldData.getWorld().getName()));
                worldActiveHoursMessage = worldActiveHoursMessage.replace("%open-time%", worldData.getOpenTime().toString());
                worldActiveHoursMessage = worldActiveHoursMessage.replace("%close-time%", worldData.getCloseTime().toString());

                Message.sendOnceMessage(e.getPlayer(), worldActiveHoursMessage);

                e.setCancelled(true);

                return;
            }
        }

        // getLocation still gives the position before the move, so the record holds the spot the
        // player left from.
        TempPlayer tempPlayer = new TempPlayer(e.getPlayer().getUniqueId(), e.getPlayer().getName(), e.getPlayer().getLocation());

        // The map entry is set at once, but savePlayerLastLoc writes the file 20 ticks later on
        // the main thread.
        TempPlayersManager.getInstance().addPlayer(tempPlayer);

        TempPlayersManager.getInstance().savePlayerLastLoc(tempPlayer);
    }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent e) {

        if (e.getTo() == null) return;

        World toWorld = e.getTo().getWorld();

        if (toWorld == null) return;

        if (toWorld.getName().equals("world")) {

            TempPlayersManager.getInstance().removePlayer(e.getPlayer());

            return;
        }

        // A teleport inside one world is no entry into it, so it is not gated.
        if (e.getFrom().getWorld() == toWorld) return;

        Optional<WorldData> optionalWorldData = WorldsManager.getInstance().getWorldData(toWorld);

        if (optionalWorldData.isEmpty()) return;

        WorldData worldData = optionalWorldData.get();

        execute(e, worldData);
    }
}
