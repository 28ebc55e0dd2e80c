/*
 * Defines the /timeportals command (alias /portals) through the command framework's annotations:
 * the base command prints help, and each dotted name is a subcommand with its own permission. Most
 * handlers follow one pattern. They check that args holds a world name, plus a second value where
 * one is needed, and look the world up through WorldsManager. If the world is missing they reply
 * with an error; otherwise they change flags on its WorldData and report back. All state lives in
 * the WorldsManager singleton and its WorldData objects. Handlers that change a time or date call
 * saveTime only after the setter has accepted the input.
 */
package pl.draderix.timeportals.commands;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import me.saiintbrisson.minecraft.command.annotation.Command;
import me.saiintbrisson.minecraft.command.command.Context;
import me.saiintbrisson.minecraft.command.target.CommandTarget;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.draderix.timeportals.TimePortals;
import pl.draderix.timeportals.settings.Settings;
import pl.draderix.timeportals.utils.Utils;
import pl.draderix.timeportals.world.WorldConfigurationData;
import pl.draderix.timeportals.world.WorldData;
import pl.draderix.timeportals.world.WorldsManager;

public class TimePortalCommand {

    /**
     * Base command, open to players and console with timeportals.use. It only prints the usage
     * lines below; each subcommand is declared separately under a dotted name.
     */
    @Command(name = "timeportals", aliases = "portals", target = CommandTarget.ALL, permission = "timeportals.use")
    public void help(Context<CommandSender> context) {
        CommandSender sender = context.getSender();

        List<String> messages = new ArrayList<>();
        messages.add(Utils.setColour("&1&m---------------------&e&lTime&7&lPortals&1&m---------------------"));
        messages.add(Utils.setColour("&8/&ftimeportals &blocaltime &8- &9Displays the current time of the server."));
        messages.add(Utils.setColour("&8/&ftimeportals &bworlds &8- &9Displays all the worlds that are included."));
        messages.add(Utils.setColour("&8/&ftimeportals &binfo &8<&3world&8> &8- &9Displays Information about a particular world."));
        messages.add(Utils.setColour("&8/&ftimeportals &bignore &8<&3world&8> &8- &9It sets the given world to be disregarded."));
        messages.add(Utils.setColour("&8/&ftimeportals &bopen &8<&3world&8> &8- &9It opens up the world."));
        messages.add(Utils.setColour("&8/&ftimeportals &bclose &8<&3world&8> &8- &9It closes the world."));
        messages.add(Utils.setColour("&8/&ftimeportals &bdisable &8<&3world&8> &8- &9Turns off the world completely"));
        messages.add(Utils.setColour("&8/&ftimeportals &bopen-date &8<&3world&8> &8<&72024&8/&701&8/&722&8-&720&8:&700&8> &8- &9Sets the date from which the world will be active."));
        messages.add(Utils.setColour("&8/&ftimeportals &bauto-open &8<&3world&8> &8<&2true&8|&cfalse&8> &8- &9Sets whether the world should be active at given times."));
        messages.add(Utils.setColour("&8/&ftimeportals &bopen-hour &8<&3world&8> &8<&710&8:&700&8> &8- &9Sets from which time the world should be active."));
        messages.add(Utils.setColour("&8/&ftimeportals &bclose-hour &8<&3world&8> &8<&710&8:&700&8> &8- &9Sets until what time the world should be active."));
        messages.add(Utils.setColour("&8/&ftimeportals &breload &8- &9Reload the plugin."));
        messages.add(Utils.setColour("&1&m---------------------&e&lTime&7&lPortals&1&m---------------------"));
        messages.forEach(sender::sendMessage);
    }

    @Command(name = "timeportals.reload", permission = "timeportals.manage.reload")
    public void reloadPlugin(Context<CommandSender> context) {

        // The config file is re-read before Settings reloads, and world data is reloaded before
        // WorldsManager rebuilds its worlds; keep this order when adding steps.
        TimePortals.getInstance().reloadConfig();
        Settings.getInstance().load();

        WorldConfigurationData.getInstance().reloadData();
        WorldsManager.getInstance().loadWorlds();

        CommandSender sender = context.getSender();
        sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &6Plugin reloaded"));
    }

    @Command(name = "timeportals.localtime", permission = "timeportals.localtime", usage = "timeportals localtime")
    public void localtime(Context<CommandSender> context) {
        CommandSender sender = context.getSender();

        // Formats the server's current clock with the dateFormat field held by WorldsManager.
        sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &6Current Time&8: &f" + WorldsManager.getInstance().dateFormat.format(new Date())));
    }

    @Command(name = "timeportals.info", permission = "timeportals.manage.worlds.info", usage = "timeportals info <world>")
    public void info(Context<CommandSender> context, String[] args) {
        CommandSender sender = context.getSender();

        // args holds only the words after the subcommand, so args[0] is the world name; with no
        // name the handler replies and stops.
        if (args.length == 0) {
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &cPlease provide a world name!"));
            return;
        }

        // An unknown name comes back as an empty Optional, which is reported to the sender instead
        // of failing.
        Optional<WorldData> worldDataOptional = WorldsManager.getInstance().getWorldData(args[0]);

        if (worldDataOptional.isEmpty()) {
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &cNo world found with name&8: &f" + args[0]));
            return;
        }

        // Sends each line of the summary that WorldData builds about itself.
        worldDataOptional.get().toStringList().forEach(sender::sendMessage);
    }

    @Command(name = "timeportals.ignore", permission = "timeportals.manage.worlds.ignore", usage = "timeportals ignore <world>")
    public void ignore(Context<CommandSender> context, String[] args) {
        CommandSender sender = context.getSender();

        if (args.length == 0) {
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &cPlease provide a world name!"));
            return;
        }

        Optional<WorldData> worldDataOptional = WorldsManager.getInstance().getWorldData(args[0]);

        if (worldDataOptional.isEmpty()) {
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &cNo world found with name&8: &f" + args[0]));
            return;
        }

        WorldData worldData = worldDataOptional.get();
        // Toggles the flag, so running the command twice restores the previous setting.
        worldData.setIgnored(!worldData.isIgnored());

        // Reuses info with the same args to show the state after the change; the lookup inside
        // info finds the same world that was just found here.
        info(context, args);
    }

    @Command(name = "timeportals.worlds", permission = "timeportals.manage.worlds", usage = "timeportals worlds")
    public void worlds(Context<CommandSender> context) {
        CommandSender sender = context.getSender();

        // The list comes straight from WorldsManager; an empty list still prints both bars with
        // nothing between them.
        List<WorldData> worlds = WorldsManager.getInstance().getWorlds();

        sender.sendMessage(Utils.setColour("&1&m----------------------&e&lWorlds&1&m----------------------"));

        // Players get one clickable entry per world that runs the info subcommand for it, with
        // hover text. Any other sender gets plain names, since chat components are sent through
        // player.spigot().
        if (sender instanceof Player player) {
            for (WorldData worldData : worlds) {
                TextComponent msg = new TextComponent(Utils.setColour("&9- &f" + worldData.getWorld().getName()));

                msg.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/timeportals info " + worldData.getWorld().getName()));
                msg.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(Utils.setColour("&6Click to view information about this world")).create()));

                player.spigot().sendMessage(msg);
            }
        } else {
            for (WorldData worldData : worlds) {
                sender.sendMessage(Utils.setColour("&9- &f" + worldData.getWorld().getName()));
            }
        }


        sender.sendMessage(Utils.setColour("&1&m----------------------&e&lWorlds&1&m----------------------"));
    }

    @Command(name = "timeportals.open", permission = "timeportals.manage.worlds.open", usage = "timeportals open <world>")
    public void open(Context<CommandSender> context, String[] args) {
        CommandSender sender = context.getSender();

        if (args.length == 0) {
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &cPlease provide a world name!"));
            return;
        }

        Optional<WorldData> worldDataOptional = WorldsManager.getInstance().getWorldData(args[0]);

        if (worldDataOptional.isEmpty()) {
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &cNo world found with name&8: &f" + args[0]));
            return;
        }

        WorldData worldData = worldDataOptional.get();
        // Refuses a redundant open, so no announcement goes out for a world that is already open.
        if (worldData.isOpen()) {
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &9World&8: &f" + args[0] + " &9is already open"));
            return;
        }

        // A manual open sets ignored, sets open and turns off automatic opening together. close
        // sets the same three flags, but with open false.
        worldData.setIgnored(true);
        worldData.setOpen(true);
        worldData.setAutomaticOpen(false);

        sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &9You opened up the world&9: &f" + args[0]));

        // The world-wide announcement goes through WorldsManager after the sender has been told.
        WorldsManager.getInstance().sendWorldOpenMessage(worldData.getWorld());
    }

    @Command(name = "timeportals.close", permission = "timeportals.manage.worlds.close", usage = "timeportals close <world>")
    public void close(Context<CommandSender> context, String[] args) {
        CommandSender sender = context.getSender();

        if (args.length == 0) {
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &cPlease provide a world name!"));
            return;
        }

        Optional<WorldData> worldDataOptional = WorldsManager.getInstance().getWorldData(args[0]);

        if (worldDataOptional.isEmpty()) {
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &cNo world found with name&8: &f" + args[0]));
            return;
        }

        WorldData worldData = worldDataOptional.get();
        // Mirrors open: closing a world that is not open only sends a reply and changes nothing.
        if (!worldData.isOpen()) {
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &9World&8: &f" + args[0] + " &9is already closed"));
            return;
        }

        worldData.setIgnored(true);
        worldData.setOpen(false);
        worldData.setAutomaticOpen(false);

        // Players inside the world are removed before the close is announced.
        worldData.kickPlayerFromWorld();

        sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &9You closed the world&9: &f" + args[0]));

        WorldsManager.getInstance().sendWorldCloseMessage(worldData.getWorld());
    }

    @Command(name = "timeportals.open-hour", permission = "timeportals.manage.worlds.openhour", usage = "timeportals open-hour <world> <time>")
    public void openTime(Context<CommandSender> context, String[] args) {
        CommandSender sender = context.getSender();

        if (args.length == 0) {
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &cPlease provide a world name!"));
            return;
        }

        // A time is required as a second word; length 1 means only the world name was given.
        if (args.length == 1) {
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &cPlease indicate the time! &6e.g. &f10&8:&f00"));
            return;
        }

        Optional<WorldData> worldDataOptional = WorldsManager.getInstance().getWorldData(args[0]);

        if (worldDataOptional.isEmpty()) {
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &cNo world found with name&8: &f" + args[0]));
            return;
        }

        WorldData worldData = worldDataOptional.get();
        // setOpenTime parses args[1] and returns false when it can't. The sender is then asked for
        // hour:minutes:seconds, and saveTime is not reached on that path.
        if (!worldData.setOpenTime(args[1])) {
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &9Please enter the time in the format&8: &fhour&8:&fminutes&8:&fseconds"));
            return;
        }

        // Echoes the stored open time in its toString form, then calls saveTime now that the input
        // was accepted.
        sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &9You have changed the time the world opens&9: &f" + worldData.getOpenTime().toString()));
        worldData.saveTime();
    }

    @Command(name = "timeportals.close-hour", permission = "timeportals.manage.worlds.closehour", usage = "timeportals close-hour <world> <time>")
    public void closeTime(Context<CommandSender> context, String[] args) {
        CommandSender sender = context.getSender();

        if (args.length == 0) {
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &cPlease provide a world name!"));
            return;
        }

        if (args.length == 1) {
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &cPlease indicate the time! &6e.g. &f10&8:&f00"));
            return;
        }

        Optional<WorldData> worldDataOptional = WorldsManager.getInstance().getWorldData(args[0]);

        if (worldDataOptional.isEmpty()) {
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &cNo world found with name&8: &f" + args[0]));
            return;
        }

        WorldData worldData = worldDataOptional.get();
        // Same flow as open-hour, but through setCloseTime; a false result skips saveTime.
        if (!worldData.setCloseTime(args[1])) {
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &9Please enter the time in the format&8: &fhour&8:&fminutes&8:&fseconds"));
            return;
        }

        sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &9You have changed the time the world closed&9: &f" + worldData.getCloseTime().toString()));
        worldData.saveTime();
    }

    @Command(name = "timeportals.disable", permission = "timeportals.manage.worlds.disable", usage = "timeportals disable <world>")
    public void disable(Context<CommandSender> context, String[] args) {
        CommandSender sender = context.getSender();

        if (args.length == 0) {
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &cPlease provide a world name!"));
            return;
        }

        Optional<WorldData> worldDataOptional = WorldsManager.getInstance().getWorldData(args[0]);

        if (worldDataOptional.isEmpty()) {
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &cNo world found with name&8: &f" + args[0]));
            return;
        }

        WorldData worldData = worldDataOptional.get();
        // The new value is the inverse of the current one, so disable works as a toggle. A world
        // that is not force closed becomes force closed, and running the command again re-enables
        // it.
        boolean forceClosed = !worldData.isForceClosed();
        worldData.setForceClosed(forceClosed);

        // Only the disabling branch removes players and announces a close; re-enabling just tells
        // the sender.
        if (forceClosed) {
            worldData.setForceClosed(true);

            worldData.kickPlayerFromWorld();

            WorldsManager.getInstance().sendWorldCloseMessage(worldData.getWorld());

            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &9You disabled the world&9: &f" + args[0]));
        } else {
            worldData.setForceClosed(false);

            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &9You enabled the world&9: &f" + args[0]));
        }
    }

    @Command(name = "timeportals.auto-open", permission = "timeportals.manage.worlds.autoopen", usage = "timeportals auto-open <world> <true|false>")
    public void autoOpen(Context<CommandSender> context, String[] args) {
        CommandSender sender = context.getSender();

        if (args.length == 0) {
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &cPlease provide a world name!"));
            return;
        }

        // A missing second word gets the same true-or-false prompt as an unrecognised one further
        // down.
        if (args.length == 1) {
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &fPlease provide &2true &8or &cfalse"));
            return;
        }

        Optional<WorldData> worldDataOptional = WorldsManager.getInstance().getWorldData(args[0]);

        if (worldDataOptional.isEmpty()) {
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &cNo world found with name&8: &f" + args[0]));
            return;
        }

        WorldData worldData = worldDataOptional.get();

        // Accepts true or false in any letter case. Any other word is answered with the prompt and
        // leaves the flag unchanged.
        if (args[1].equalsIgnoreCase("true")) {

            worldData.setAutomaticOpen(true);
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &9You have enabled automatic opening for the world&8: &f" + worldData.getWorld().getName()));
        } else if (args[1].equalsIgnoreCase("false")) {
            worldData.setAutomaticOpen(false);

            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &9You have disabled automatic opening for the world&8: &f" + worldData.getWorld().getName()));
        } else {
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &fPlease provide &2true &8or &cfalse"));
        }
    }

    @Command(name = "timeportals.open-date", permission = "timeportals.manage.worlds.opendate", usage = "timeportals open-date <world> <open-date>")
    public void openDate(Context<CommandSender> context, String[] args) {
        CommandSender sender = context.getSender();

        if (args.length == 0) {
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &cPlease provide a world name!"));
            return;
        }

        // The date and time must come as a single word, since only args[1] is read as the date.
        if (args.length == 1) {
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &9Please enter the time in the format&8: &f2024&8/&f01&8/&f28&8-&fhour&8:&fminutes&8:&fseconds"));
            return;
        }

        Optional<WorldData> worldDataOptional = WorldsManager.getInstance().getWorldData(args[0]);

        if (worldDataOptional.isEmpty()) {
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &cNo world found with name&8: &f" + args[0]));
            return;
        }

        WorldData worldData = worldDataOptional.get();

        // setOpenDate returns false when args[1] does not parse, and then nothing is saved. On
        // success the stored date is echoed through getOpenDateString and saveTime is called.
        if (!worldData.setOpenDate(args[1])) {
            sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &9Please enter the time in the format&8: &f2024&8/&f01&8/&f28&8-&fhour&8:&fminutes&8:&fseconds"));
            return;
        }

        sender.sendMessage(Utils.setColour("&e&lTime&7&lPortals &9The world will open up&8: &f" + worldData.getOpenDateString()));
        worldData.saveTime();
    }
}
