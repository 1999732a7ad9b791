// Stand-in for the Bukkit API (no registry here serves it): only the members that ShopBot calls.
package org.bukkit;

import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    ConsoleCommandSender getConsoleSender();

    BukkitScheduler getScheduler();

    Player getPlayer(String name);

    boolean dispatchCommand(CommandSender sender, String commandLine) throws CommandException;
}
