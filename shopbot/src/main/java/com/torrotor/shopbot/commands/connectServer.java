package com.torrotor.shopbot.commands;

import com.torrotor.shopbot.main;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class connectServer implements CommandExecutor {

    /**
     * connectshopbot <password>: saves the password that the bot's requests must give. Without it
     * this returns false, so the server sends the usage from plugin.yml.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            return false;
        }

        FileConfiguration config = main.plugin.getConfig();
        config.set("password", args[0]);
        main.plugin.saveConfig();

        sender.sendMessage("[ShopBot Info] " + ChatColor.GREEN + "Password saved ! Enter the port " + config.getInt("port") + " on the bot's side to connect this server.");
        return true;
    }
}
