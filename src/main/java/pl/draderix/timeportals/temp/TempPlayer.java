package pl.draderix.timeportals.temp;

import java.util.UUID;

import org.bukkit.Location;

/**
 * A player admitted into a gated world, with the location they came from.
 */
public record TempPlayer(UUID playerUniqueId, String playerName, Location lastLocation) {
}
