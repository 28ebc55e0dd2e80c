// Stand-in for Bukkit's org.bukkit.command.CommandMap.
package org.bukkit.command;

public interface CommandMap {

    boolean register(String fallbackPrefix, Command command);

    // Runs a typed line, without its leading slash; false when no command has its first word.
    boolean dispatch(CommandSender sender, String commandLine);

    Command getCommand(String name);
}
