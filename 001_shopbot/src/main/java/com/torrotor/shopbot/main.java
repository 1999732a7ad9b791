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

    public static main plugin;
    private Logger logger = Logger.getLogger("Minecraft");
    FileConfiguration config = this.getConfig();

    @Override
    public void onEnable() {
        this.plugin = this;
        logger.info("ShopBot Plugin activated");
        getCommand("connectshopbot").setExecutor(new connectServer());
        config.addDefault("password", "CHANGE ME!!!!!!") ;
        config.addDefault("port", 4734);
        config.addDefault("security_info", true);
        config.options().copyDefaults(true);
        saveConfig();
        CheckVersion checkVersion = new CheckVersion();

        try {
            checkVersion.Interrogate();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }

        // Try to start the webservice
        try {
			new WebService();
		} catch (NullPointerException | IOException t) {
			t.printStackTrace();
		}
    }

    @Override
    public void onDisable() {
        logger.info("ShopBot plugin disabled");
    }
}
