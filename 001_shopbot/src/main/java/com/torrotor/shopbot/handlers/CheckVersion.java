package com.torrotor.shopbot.handlers;

import com.torrotor.shopbot.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.PluginDescriptionFile;
import org.json.JSONObject;

public class CheckVersion {

    public void CheckVersion(String[] args) throws MalformedURLException {
        Interrogate();
    }

    PluginDescriptionFile pdf = main.plugin.getDescription();
    String version = pdf.getVersion();

    Server server = Bukkit.getServer();
    ConsoleCommandSender console = server.getConsoleSender();


    public void Interrogate() throws MalformedURLException {

        //variables
        URL url = new URL("https://api.versions.example:3333/getshopbotcurrentversion");


        // GET request part
        try {
            String inputLine;
            StringBuffer result = new StringBuffer();

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            try (BufferedReader reader =
                         new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                while ((inputLine = reader.readLine()) != null)
                    result.append(inputLine);
            }

            JSONObject response = new JSONObject(result.toString());

            String currentVersion = response.getString("version");
            String importance = response.getString("importance");

            if (currentVersion.equals(version)){
                main.plugin.getServer().getScheduler().runTask(main.plugin, () -> console.sendMessage("[ShopBot Info] " + ChatColor.WHITE + "Great ! You are running the latest version of ShopBot !"));

            } else {
                switch (importance) {
                    case "0":
                        main.plugin.getServer().getScheduler().runTask(main.plugin, () -> console.sendMessage("[ShopBot Alert] " + ChatColor.RED + "You need to update ShopBot NOW ! \n There is a major update that is available. Go on https://www.spigotmc.org/resources/shopbot-import-your-minecraft-shop-on-discord.97564/ to download the latest version ! \n This version of ShopBot Minecraft is Deprecated and will not work in a few days !"));
                        break;
                    case "1":
                        main.plugin.getServer().getScheduler().runTask(main.plugin, () -> console.sendMessage("[ShopBot Warn] " + ChatColor.YELLOW + "An important update of ShopBot have been released, it contains important security changes !\n Download it here: https://www.spigotmc.org/resources/shopbot-import-your-minecraft-shop-on-discord.97564/"));
                        break;
                    case "2":
                        main.plugin.getServer().getScheduler().runTask(main.plugin, () -> console.sendMessage("[ShopBot Info " + ChatColor.BOLD + "An update have been released for ShopBot ! \n It contains diver optimisations and fix, update your plugin when possible here: https://www.spigotmc.org/resources/shopbot-import-your-minecraft-shop-on-discord.97564/"));
                        break;
                    default:
                        main.plugin.getServer().getScheduler().runTask(main.plugin, () -> console.sendMessage("[ShopBot Info" + ChatColor.BOLD +  "Cant check for update importance \n Please check if your ShopBot plugin version matches the latest one here: https://www.spigotmc.org/resources/shopbot-import-your-minecraft-shop-on-discord.97564/"));
                        break;
                }
            }
        } catch (IOException e) {
            main.plugin.getServer().getScheduler().runTask(main.plugin, () -> console.sendMessage("[ShopBot Error] " + ChatColor.RED + "Error with the version check" + e));

        }
    }
}
