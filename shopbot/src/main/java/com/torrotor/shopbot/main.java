/*
 * Bukkit entry point: it publishes itself in the static `plugin` field, registers the
 * `connectshopbot` command, writes config defaults, runs the version check, then starts the web
 * service. `onDisable` stops the web service.
 */
package com.torrotor.shopbot;

import com.torrotor.shopbot.commands.connectServer;
import com.torrotor.shopbot.handlers.CheckVersion;
import com.torrotor.shopbot.handlers.WebService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin implements Listener {
    private Logger logger = Logger.getLogger("Minecraft");

    /**
     * Shared handle read by `CheckVersion`, `WebService` and the route handlers; it is null until
     * `onEnable` runs.
     */
    public static main plugin;
    FileConfiguration config = this.getConfig();
    private WebService webService;

    @Override
    public void onEnable() {
        // Must come first, because the constructors below read `main.plugin`.
        plugin = this;
        logger.info("ShopBot Plugin activated");
        this.getCommand("connectshopbot").setExecutor(new connectServer());
        config.addDefault("password", "CHANGE ME!!!!!!");
        config.addDefault("port", 1501);
        config.addDefault("security_info", true);
        // `copyDefaults` writes any missing keys into the saved file, so existing user values are
        // kept.
        config.options().copyDefaults(true);
        saveConfig();

        CheckVersion checkVersion = new CheckVersion();

        try {
            // Runs on the enabling thread, so startup can wait up to about ten seconds for connect
            // and read timeouts.
            checkVersion.Interrogate(); // We check the plugin version
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try {
            // If the port is taken, the trace is printed and `webService` stays null, which
            // `onDisable` checks.
            webService = new WebService(); // We launch the webserver
        } catch (NullPointerException | IOException t){
            t.printStackTrace();
        }
    }

    @Override
    public void onDisable() {
        if (webService != null) {
            webService.stop(); // Frees the port, so that enabling again can bind it
        }
        logger.info("ShopBot plugin disabled");

    }

}
