// Stand-in for Bukkit's org.bukkit.Location: a place in a world, stored in YAML by serialize and deserialize.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lacks equals, so only the same object matches, unlike Bukkit's, which compares world and
 * coordinates.
 */
public class Location {

    private final World world;
    private final double x, y, z;
    private final float yaw, pitch;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0, 0);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() {
        return world;
    }

    public Map<String, Object> serialize() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("world", world.getName());
        data.put("x", x);
        data.put("y", y);
        data.put("z", z);
        data.put("pitch", pitch);
        data.put("yaw", yaw);
        return data;
    }

    public static Location deserialize(Map<String, Object> args) {
        // An unknown world name gives a null world; Bukkit's throws.
        return new Location(Bukkit.getWorld((String) args.get("world")),
                ((Number) args.get("x")).doubleValue(), ((Number) args.get("y")).doubleValue(), ((Number) args.get("z")).doubleValue(),
                ((Number) args.get("yaw")).floatValue(), ((Number) args.get("pitch")).floatValue());
    }

    @Override
    public String toString() {
        return String.format("%s (%.1f, %.1f, %.1f)", world == null ? "?" : world.getName(), x, y, z);
    }
}
