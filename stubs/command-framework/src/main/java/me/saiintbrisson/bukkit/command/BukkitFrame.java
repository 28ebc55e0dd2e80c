// Stand-in for me.saiintbrisson's BukkitFrame: puts the @Command methods of the given objects into the server's
// command map, and before a method runs refuses a sender without its permission or outside its target.
package me.saiintbrisson.bukkit.command;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.saiintbrisson.minecraft.command.annotation.Command;
import me.saiintbrisson.minecraft.command.command.Context;
import me.saiintbrisson.minecraft.command.target.CommandTarget;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class BukkitFrame {

    private record Handler(Object owner, Method method, Command command) {
    }

    private final Plugin plugin;
    private final Map<String, Handler> handlers = new HashMap<>();

    public BukkitFrame(Plugin plugin) {
        this.plugin = plugin;
    }

    public void registerCommands(Object... objects) {
        for (Object object : objects) {
            for (Method method : object.getClass().getMethods()) {
                Command command = method.getAnnotation(Command.class);
                if (command == null) continue;
                handlers.put(command.name().toLowerCase(), new Handler(object, method, command));
                if (command.name().contains(".")) continue;
                Bukkit.getServer().getCommandMap().register(plugin.getName().toLowerCase(), new org.bukkit.command.Command(command.name(), "", command.usage(), List.of(command.aliases())) {
                    @Override
                    public boolean execute(CommandSender sender, String label, String[] args) {
                        return run(getName(), sender, args);
                    }
                });
            }
        }
    }

    // A first word that names a subcommand runs it with the words after it; otherwise the root runs with all the words.
    private boolean run(String root, CommandSender sender, String[] args) {
        Handler handler = args.length > 0 ? handlers.get(root + "." + args[0].toLowerCase()) : null;
        if (handler == null) handler = handlers.get(root);
        else args = Arrays.copyOfRange(args, 1, args.length);

        CommandTarget target = handler.command().target();
        if (!handler.command().permission().isEmpty() && !sender.hasPermission(handler.command().permission())) {
            sender.sendMessage("§cYou don't have permission to run this command.");
            return false;
        }
        if (target == CommandTarget.PLAYER && !(sender instanceof Player) || target == CommandTarget.CONSOLE && sender instanceof Player) {
            sender.sendMessage("§cThis command can only be run by " + (target == CommandTarget.PLAYER ? "a player." : "the console."));
            return false;
        }

        Context<CommandSender> context = () -> sender;
        try {
            // This stub only passes the remaining words as one String array when the method takes
            // exactly two parameters, and otherwise passes just the context. The real framework
            // instead fills each further parameter from the arguments by its declared type.
            if (handler.method().getParameterCount() == 2) handler.method().invoke(handler.owner(), context, args);
            else handler.method().invoke(handler.owner(), context);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("Could not run /" + root + " for " + sender.getName(), e.getCause());
        }
        return true;
    }
}
