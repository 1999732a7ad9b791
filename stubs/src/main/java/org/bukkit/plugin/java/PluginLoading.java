// Stand-in for the server's plugin loading: not part of the Bukkit API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public final class PluginLoading {
    static Server server;
    static PluginDescriptionFile description;
    static File dataFolder;

    /** Creates the plugin that the loader's plugin.yml names, with its data folder in pluginsFolder. */
    public static synchronized JavaPlugin load(Server server, ClassLoader loader, File pluginsFolder) throws Exception {
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        PluginLoading.server = server;
        dataFolder = new File(pluginsFolder, description.getName());
        try {
            return (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        } finally {
            description = null;
        }
    }
}
