package pl.draderix.timeportals.utils;

import java.util.Arrays;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;

public class Utils {

    // Turns '&' colour codes into the ones the game shows.
    public static String setColour(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    // The name shown to players: "world_the_end" becomes "World The End".
    public static String fixWorldName(String worldName) {
        return Arrays.stream(worldName.split("_"))
                .filter(word -> !word.isEmpty())
                .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1))
                .collect(Collectors.joining(" "));
    }
}
