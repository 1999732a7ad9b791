/*
 * Checks the running plugin version against a remote JSON service and reports the result on the
 * server console. Construction reads the plugin's own version and the console sender from
 * `main.plugin`, so `main.plugin` must already be set before `new CheckVersion()`. `Interrogate`
 * fetches and parses the response, compares versions, and picks a console message from the
 * `importance` code. Each message, error included, goes through the Bukkit scheduler and is not
 * printed directly.
 */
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
import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersion {

    public void CheckVersion(String[] args) throws MalformedURLException {


    }


    /**
     * Instance fields are filled when the object is constructed, which is why `main.plugin` must
     * be assigned first; otherwise this line throws a NullPointerException.
     */
    PluginDescriptionFile pdf = main.plugin.getDescription();
    String version = pdf.getVersion();

    Server server = Bukkit.getServer();
    ConsoleCommandSender console = server.getConsoleSender();

    /**
     * The HTTP request runs on the calling thread and blocks it until the response is read, for at
     * most 5 seconds each to connect and to read. Console messages are handed to the scheduler, so
     * they run on the server thread on a later tick.
     */
    public void Interrogate() throws MalformedURLException {
        // Built outside the try block, so a `MalformedURLException` reaches the caller instead of
        // the console error path below.
        URL url = new URL("https://api.plugin-updates.example/getshopbotcurrentversion");

        try {

            // Interrogate the server to get the current version
            StringBuffer result = new StringBuffer();
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            // `readLine` drops line terminators, so a multi-line body is joined into one string;
            // the JSON parser does not need the newlines.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            }

            // Process the result
            JSONObject response = new JSONObject(result.toString());
            // `getString` throws `JSONException` if a key is missing or not a string, so a reply
            // such as `{"version":"1.2"}` ends in the catch block rather than yielding null.
            String currentVersion = response.getString("version");
            String importance = response.getString("importance");

            // We check if the plugin is up to date
            if (currentVersion.equals(version)) {

                // The comparison above is exact string equality, so `1.0` and `1.0.0` count as
                // different versions and lead to the update branch.
                main.plugin.getServer().getScheduler().runTask(main.plugin, () -> {
                    console.sendMessage("[ShopBot Info] " + ChatColor.WHITE + "Great ! You are running the latest version of ShopBot !");
                });
            }

            // A new version has been detected
            else {
                    // `importance` is a string code, not a number. "0" is the most urgent, "2" the
                    // least, and any other text falls to `default`.
                    switch (importance) {
                        case "0":
                            main.plugin.getServer().getScheduler().runTask(main.plugin, () -> {
                                console.sendMessage("[ShopBot Alert] " + ChatColor.RED + "You need to update ShopBot NOW ! \n There is a major update that is available. Go on https://plugin-downloads.example/resources/latest/ to download the latest version ! \n This version of ShopBot Minecraft is Deprecated and will not work in a few days !");

                            });
                            // Without these breaks a matched case would fall through and also
                            // schedule the messages below it.
                            break;
                        case "1":
                            main.plugin.getServer().getScheduler().runTask(main.plugin, () -> {
                                console.sendMessage("[ShopBot Warn] " + ChatColor.YELLOW + "An important update of ShopBot have been released, it contains important security changes !\n Download it here: https://plugin-downloads.example/resources/latest/");
                            });
                            break;
                        case "2":
                            main.plugin.getServer().getScheduler().runTask(main.plugin, () -> {
                                console.sendMessage("[ShopBot Info] " + ChatColor.BOLD + "An update have been released for ShopBot ! \n It contains diver optimisations and fix, update your plugin when possible here: https://plugin-downloads.example/resources/latest/");
                            });
                            break;
                        // Last branch, so it needs no break.
                        default:
                            main.plugin.getServer().getScheduler().runTask(main.plugin, () -> {
                                console.sendMessage("[ShopBot Info] " + ChatColor.BOLD + "Cant check for update importance \n Please check if your ShopBot plugin version matches the latest one here: https://plugin-downloads.example/resources/latest/");
                            });
                    }

            }

        } catch (IOException | JSONException e) {
            // Covers connection failures, timeouts, non-2xx responses that make `getInputStream`
            // throw, and malformed JSON. The exception's text is appended to the console message.
            main.plugin.getServer().getScheduler().runTask(main.plugin, () -> {
                console.sendMessage("[ShopBot Error] " + ChatColor.RED + "Error with the version check" + e);
            });

        }
    }
}
