/*
 * Answers the `/testconnection` route with a check that the server is reachable and the password
 * matches. A POST is accepted only if the caller's IP address is one of the addresses that a fixed
 * host name resolves to, and if its `password` form field equals the `password` value in
 * config.yml. On success it schedules a console notice on the server thread and replies 200. Host
 * failures and password failures both reply 403, and errors while reading the body reply 500.
 */
package com.torrotor.shopbot.httproutes;

import com.torrotor.shopbot.main;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.router.RouterNanoHTTPD;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class TestDiscordConnection extends RouterNanoHTTPD.GeneralHandler {
    private static final String MIME_PLAINTEXT = "text/plain; charset=utf-8";


    @Override
    public NanoHTTPD.Response post(RouterNanoHTTPD.UriResource uriResource, Map<String, String> urlParams, NanoHTTPD.IHTTPSession session) {
        // Any other method skips every check and returns null.
        if (session.getMethod() == NanoHTTPD.Method.POST) {
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                // The body must be parsed before `getParameters`, so that form-encoded fields such
                // as `password` are merged into the parameter map; `map` only collects raw
                // non-form content.
                session.parseBody(map);
                Map<String, List<String>> getBody = session.getParameters();
                String remoteIp = session.getRemoteIpAddress();

                // Access the variables of the config.yml
                FileConfiguration config = main.plugin.getConfig();

                // Get the password of the server
                String password = config.getString("password");
                // The host check runs before the password comparison, so a caller from any other
                // address never gets a password reply.
                if(!isFromHost(remoteIp, "relay-node.example")) {
                    return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.FORBIDDEN, MIME_PLAINTEXT, "You do not have access to this server. This have been reported.");
                }
                else if(!MessageDigest.isEqual(password.getBytes(StandardCharsets.UTF_8), getBody.get("password").get(0).getBytes(StandardCharsets.UTF_8))) {
                    // `MessageDigest.isEqual` compares the two UTF-8 byte arrays without stopping
                    // at the first differing byte. Only the first `password` value is checked if
                    // the field repeats.
                    return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.FORBIDDEN, MIME_PLAINTEXT, "Wrong Password");
                }
                else {
                    // If every required field are present and no errors occurred so we return "Server connected"
                    Server server = Bukkit.getServer();
                    ConsoleCommandSender console = server.getConsoleSender();

                    // Console output is handed to the scheduler, because this method runs on a
                    // NanoHTTPD worker thread and not on the server thread.
                    main.plugin.getServer().getScheduler().runTask(main.plugin, () -> {
                        console.sendMessage("[ShopBot Info] " + ChatColor.GREEN + "Discord Server connected !");
                    });

                    return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, MIME_PLAINTEXT, "Server connected");

                }

            } catch (NanoHTTPD.ResponseException e) {
                // Thrown by `parseBody` when the body cannot be decoded.
                e.printStackTrace();
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "The request could not be read: \n" + e);
            } catch (IOException ex) {
                // Raised by reading the socket during `parseBody`.
                ex.printStackTrace();
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "The request could not be read: \n" + ex);
            }
        }
        // Reached for non-POST requests.
        return null;
    }

    /**
     * Resolves `host` on every call and checks whether any of its addresses equals the remote one.
     * For example, a host that resolves to two addresses accepts either of them. If `remoteIp`
     * cannot be parsed, or `host` does not resolve, the result is false.
     */
    private static boolean isFromHost(String remoteIp, String host) {
        try {
            InetAddress remote = InetAddress.getByName(remoteIp);
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address.equals(remote)) {
                    return true;
                }
            }
        } catch (UnknownHostException e) {
            return false;
        }
        return false;
    }


}
