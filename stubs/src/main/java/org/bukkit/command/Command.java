// Stand-in for the Bukkit API (no registry here serves it): only the members that ShopBot calls.
package org.bukkit.command;

public abstract class Command {
    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
}
