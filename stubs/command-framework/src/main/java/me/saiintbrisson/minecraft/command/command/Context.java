// Stand-in for me.saiintbrisson's Context: what a command method gets of the sender that ran it.
package me.saiintbrisson.minecraft.command.command;

public interface Context<T> {

    T getSender();
}
