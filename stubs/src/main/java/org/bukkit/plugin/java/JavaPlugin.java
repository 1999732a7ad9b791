// Stand-in for the Bukkit API (no registry here serves it): only the members that ShopBot calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** Knows its server, description and data folder from its constructor on, as PluginLoading hands them. */
public abstract class JavaPlugin implements Plugin {
    private final Server server = PluginLoading.server;
    private final PluginDescriptionFile description = PluginLoading.description;
    private final File configFile = new File(PluginLoading.dataFolder, "config.yml");
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private FileConfiguration config;

    public JavaPlugin() {
        if (description == null) {
            throw new IllegalStateException("A plugin is created by the server's plugin loading only");
        }
        description.getCommands().forEach((name, values) ->
                commands.put(name, new PluginCommand((String) values.get("usage"))));
    }

    /**
     * Bukkit's JavaPlugin also sets the config.yml packed in the plugin jar as defaults; this stub
     * only loads the file in the data folder.
     */
    public FileConfiguration getConfig() {
        if (config == null) {
            config = new FileConfiguration();
            if (configFile.exists()) {
                try {
                    config.load(configFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return config;
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public Server getServer() {
        return server;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
