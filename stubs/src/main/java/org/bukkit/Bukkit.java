// Stand-in for the Bukkit API (no registry here serves it): only the members that ShopBot calls.
package org.bukkit;

import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;

public final class Bukkit {
    private static Server server;

    public static Server getServer() {
        return server;
    }

    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) throws CommandException {
        return server.dispatchCommand(sender, commandLine);
    }
}
