/*
 * Tests the two routes the bot calls. /testconnection is sent as a real POST to the running web
 * service. /receivecommands is fed raw HTTP bytes through a router that is never started, so each
 * request can carry a chosen caller address and host name. Every test first drains the console,
 * then checks the status line, the body and what the commands printed.
 */
package com.torrotor.shopbot.httproutes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrotor.shopbot.ServerFixture;

import fi.iki.elonen.router.RouterNanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class RequestsTest {

    /**
     * Reads the password from the plugin's in-memory config, whatever an earlier test left there.
     */
    private static String password() {
        return ServerFixture.plugin.getConfig().getString("password");
    }

    /**
     * Only the password and the commands are URL-encoded; the online flag and the player name go
     * in raw. The loop reads exactly five commands, so fewer throws
     * ArrayIndexOutOfBoundsException. For example, "p w" with command "a" gives
     * password=p+w&...&command1=a&command2=&command3=...
     */
    private static String form(String password, String needToBeOnline, String playerName, String... commands) {
        StringBuilder form = new StringBuilder("password=" + URLEncoder.encode(password, StandardCharsets.UTF_8)
                + "&needtobeonline=" + needToBeOnline + "&playername=" + playerName);
        for (int i = 0; i < 5; i++) {
            form.append("&command").append(i + 1).append('=').append(URLEncoder.encode(commands[i], StandardCharsets.UTF_8));
        }
        return form.toString();
    }

    /** The plugin's route, not started: a session built on the caller's address is handed straight to it. */
    private static class Route extends RouterNanoHTTPD {
        Route() {
            // Port 0 and no start(): the object only supplies the route table to the session.
            super(0);
            addRoute("/receivecommands", ReceiveCommands.class);
        }

        void handle(byte[] request, ByteArrayOutputStream response, InetAddress caller) throws IOException {
            try {
                // The session reads one request from the byte stream, routes it by its path, and
                // writes the full response, status line included, into the output stream.
                new HTTPSession(new DefaultTempFileManager(), new ByteArrayInputStream(request), response, caller).execute();
            } catch (SocketException closed) {
                // the session closes the connection after its response
            }
        }
    }

    /** A /receivecommands request from a caller of that name at the address that commands.example resolves to. */
    private static String receiveCommands(String callerName, String form) throws Exception {
        // Content-Length counts chars, which matches the byte count only because the encoded form
        // is plain ASCII.
        byte[] request = ("POST /receivecommands HTTP/1.1\r\nConnection: close\r\n"
                + "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: " + form.length() + "\r\n\r\n" + form)
                .getBytes(StandardCharsets.UTF_8);
        // Every caller gets the same IP, the one commands.example resolves to, and differs only in
        // host name, so a refusal of another caller comes from the name alone.
        InetAddress caller = InetAddress.getByAddress(callerName, InetAddress.getByName("commands.example").getAddress());
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        new Route().handle(request, response, caller);
        return response.toString(StandardCharsets.UTF_8);
    }

    @Test
    void testConnectionChecksThePassword() throws Exception {
        ServerFixture.console();
        // A form with the current password must give 200 with body "Server connected", and exactly
        // one console line.
        HttpResponse<String> connected = ServerFixture.request("/testconnection", "password=" + URLEncoder.encode(password(), StandardCharsets.UTF_8));
        assertEquals(200, connected.statusCode());
        assertEquals("Server connected", connected.body());
        assertEquals("[ShopBot Info] Discord Server connected !\n", ServerFixture.console());

        HttpResponse<String> refused = ServerFixture.request("/testconnection", "password=wrong");
        assertEquals(403, refused.statusCode());
        assertEquals("Wrong Password", refused.body());
    }

    @Test
    void receiveCommandsDispatchesInOrderUpToTheFirstEmptyCommand() throws Exception {
        ServerFixture.console();
        // The empty third command stops dispatching, so the two non-empty commands after it never
        // run.
        String response = receiveCommands("commands.example", form(password(), "false", "Steve", "give Steve diamond 1", "say thanks Steve", "", "say never", "say never"));
        assertTrue(response.startsWith("HTTP/1.1 200 "), response);
        // Each dispatched command shows on the console as a "[Server] " line.
        assertEquals("[Server] give Steve diamond 1\n[Server] say thanks Steve\n", ServerFixture.console());
    }

    @Test
    void receiveCommandsNeedsThePlayerOnlineByThatExactName() throws Exception {
        ServerFixture.console();
        // Alex is only the start of the online name Alexandra, so the request is refused with 412
        // and nothing is dispatched.
        String partial = receiveCommands("commands.example", form(password(), "true", "Alex", "give Alex diamond 1", "", "", "", ""));
        assertTrue(partial.startsWith("HTTP/1.1 412 ") && partial.endsWith("Player is offline, aborted."), partial);
        assertEquals("", ServerFixture.console());

        // alexandra differs from Alexandra only in case and is accepted.
        String exact = receiveCommands("commands.example", form(password(), "true", "alexandra", "give alexandra diamond 1", "", "", "", ""));
        assertTrue(exact.startsWith("HTTP/1.1 200 "), exact);
        assertEquals("[Server] give alexandra diamond 1\n", ServerFixture.console());
    }

    @Test
    void receiveCommandsRefusesAWrongPasswordOrAnotherCaller() throws Exception {
        ServerFixture.console();
        String form = form(password(), "false", "Steve", "give Steve diamond 1", "", "", "", "");
        // Only the password field is swapped. A wrong password gives 401, while an unknown caller
        // gives 403.
        assertTrue(receiveCommands("commands.example", form.replaceFirst("password=[^&]*", "password=wrong")).startsWith("HTTP/1.1 401 "));

        assertTrue(receiveCommands("elsewhere.example", form).startsWith("HTTP/1.1 403 "));
        // The warning names the caller by its host name.
        assertEquals("[ShopBot Warning] The following ip tried to send a command to your server: elsewhere.example\n", ServerFixture.console());
    }
}
