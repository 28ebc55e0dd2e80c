// Stand-in for me.saiintbrisson's @Command: a name without a dot is a root command, "root.sub" a subcommand of it.
package me.saiintbrisson.minecraft.command.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import me.saiintbrisson.minecraft.command.target.CommandTarget;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Command {

    String name();

    String[] aliases() default {};

    CommandTarget target() default CommandTarget.ALL;

    String permission() default "";

    String usage() default "";
}
