// Stand-in for Bukkit's org.bukkit.command.SimpleCommandMap: commands by name, "prefix:name" and alias.
package org.bukkit.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SimpleCommandMap implements CommandMap {

    private final Map<String, Command> knownCommands = new HashMap<>();

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        knownCommands.put(fallbackPrefix + ":" + command.getName(), command);
        knownCommands.putIfAbsent(command.getName(), command);
        command.getAliases().forEach(alias -> knownCommands.putIfAbsent(alias, command));
        // Always true here; Bukkit's returns false when the name was taken and only the prefixed
        // form was registered.
        return true;
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().replaceFirst("^/", "").split(" +");
        Command command = getCommand(words[0]);
        if (command == null) return false;
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    @Override
    public Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase());
    }
}
