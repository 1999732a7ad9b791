// Stand-in for the Bukkit API (no registry here serves it): only the members that ShopBot calls.
package org.bukkit.command;

/** A command that a plugin.yml declares; when its executor returns false the sender gets the usage. */
public final class PluginCommand extends Command {
    private final String usage;
    private CommandExecutor executor;

    public PluginCommand(String usage) {
        this.usage = usage == null ? "" : usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        boolean done = executor != null && executor.onCommand(sender, this, commandLabel, args);
        if (!done && !usage.isEmpty()) {
            for (String line : usage.replace("<command>", commandLabel).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return done;
    }
}
