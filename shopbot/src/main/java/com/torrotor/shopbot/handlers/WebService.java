/*
 * Runs an embedded NanoHTTPD router on the port set in the plugin config and maps three paths to
 * their handler classes. Creating the object binds the port and starts serving at once;
 * `main.onDisable` stops it.
 */
package com.torrotor.shopbot.handlers;

import com.torrotor.shopbot.httproutes.ReceiveCommands;
import com.torrotor.shopbot.httproutes.TestDiscordConnection;
import com.torrotor.shopbot.httproutes.VersionCheck;
import com.torrotor.shopbot.main;

import fi.iki.elonen.router.RouterNanoHTTPD;

import java.io.IOException;

public class WebService extends RouterNanoHTTPD {
    public WebService() throws IOException, NullPointerException {
        // `main.plugin` must be set, because it supplies the config; `main` adds 1501 as the
        // default for `port`.
        super(main.plugin.getConfig().getInt("port")); // Port configurable here. Default: 1501

        // Routes are registered before `start`, so no request arrives while the table is still
        // empty.
        addMappings(); // Register the HTTP routes

        start(SOCKET_READ_TIMEOUT, false); // Socket read timeout of 5000 ms, not run as a daemon thread
    }

    @Override
    public void addMappings() throws NullPointerException {
        // The router creates the handler from the class it is given for each matching request.
        addRoute("/checkversion", VersionCheck.class);
        addRoute("/receivecommands", ReceiveCommands.class);
        addRoute("/testconnection", TestDiscordConnection.class);
    }

    public static void main(String[] args) throws NullPointerException, IOException {
        new WebService();
    }
}
