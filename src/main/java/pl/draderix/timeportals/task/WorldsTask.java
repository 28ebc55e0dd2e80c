/*
 * A periodic job that keeps each world's open flag in line with its schedule and announces any
 * change. Ignored and force-closed worlds are skipped, and a world before its open date is forced
 * closed. Otherwise, a world without automatic opening counts as open, and one with it is open
 * only strictly between today's open and close times. Closing a world also kicks its players.
 */
package pl.draderix.timeportals.task;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import pl.draderix.timeportals.time.Time;
import pl.draderix.timeportals.world.WorldData;
import pl.draderix.timeportals.world.WorldsManager;

public class WorldsTask implements Runnable {

    private List<WorldData> worlds;

    public WorldsTask(List<WorldData> worlds) {
        this.worlds = worlds;
    }

    public WorldsTask() {
        this.worlds = new ArrayList<>();
    }

    public void setWorlds(List<WorldData> worlds) {
        this.worlds = worlds;
    }

    @Override
    public void run() {

        LocalDateTime currentDateTime = LocalDateTime.now();
        LocalDate currentDate = currentDateTime.toLocalDate();

        if (worlds.isEmpty()) return;

        for (WorldData world : worlds) {

            if (world.isIgnored() || world.isForceClosed()) continue;

            if (!world.dateIsAfter()) {

                if (world.isOpen()) world.setOpen(false);

                continue;
            }

            Time openTime = world.getOpenTime();
            Time closeTime = world.getCloseTime();

            // Equal open and close times give no window, so the flag is left as it is.
            if (openTime.equals(closeTime)) continue;

            LocalDateTime openDateTime = LocalDateTime.of(currentDate, LocalTime.of(openTime.getHour(), openTime.getMinutes(), openTime.getSeconds()));
            LocalDateTime closeDateTime = LocalDateTime.of(currentDate, LocalTime.of(closeTime.getHour(), closeTime.getMinutes(),closeTime.getSeconds()));

            // Example: with open 08:00:00 and close 20:00:00, 12:00 counts as open, but exactly
            // 08:00:00 does not because isAfter is strict. A close time earlier than the open time
            // leaves no moment in range.
            boolean isOpen = (world.dateIsAfter() && !world.isAutomaticOpen()) || (world.dateIsAfter() && world.isAutomaticOpen() && currentDateTime.isAfter(openDateTime) && currentDateTime.isBefore(closeDateTime));

            if (world.isOpen() != isOpen) {

                if (isOpen) {

                    WorldsManager.getInstance().sendWorldOpenMessage(world.getWorld());

                    world.setOpen(true);

                    // Returning ends the whole run, so worlds later in the list are checked on a
                    // later run.
                    return;

                } else {

                    WorldsManager.getInstance().sendWorldCloseMessage(world.getWorld());

                    world.kickPlayerFromWorld();

                    world.setOpen(false);
                }
            }
        }
    }
}
