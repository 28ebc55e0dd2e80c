// Stand-in for me.saiintbrisson's CommandTarget: which kind of sender may run a command.
package me.saiintbrisson.minecraft.command.target;

public enum CommandTarget {
    ALL, PLAYER, CONSOLE
}
