// Stand-in for Bukkit's org.bukkit.entity.Player.
package org.bukkit.entity;

import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {

    UUID getUniqueId();

    Location getLocation();

    Location getBedSpawnLocation();

    // Fires a PlayerTeleportEvent and moves the player unless it is cancelled.
    boolean teleport(Location location);

    Spigot spigot();

    class Spigot {

        public void sendMessage(BaseComponent component) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
