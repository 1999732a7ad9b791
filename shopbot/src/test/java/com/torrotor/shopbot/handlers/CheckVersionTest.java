/*
 * Runs CheckVersion.Interrogate against UpdateServer answers and checks how the console line that
 * the scheduler prints begins. It covers each version and importance pair, then an absent server,
 * a page that is not JSON, and a socket that never answers.
 */
package com.torrotor.shopbot.handlers;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpsServer;
import com.torrotor.shopbot.ServerFixture;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.jupiter.api.Test;

import standin.UpdateServer;

class CheckVersionTest {

    @Test
    void consoleLineFollowsTheUpdateServersVersionAndImportance() throws Exception {
        // Each row holds the version the update server reports, its importance, and the expected
        // start of the console output. The first row matches the plugin's own version, so its
        // importance is never looked at.
        String[][] cases = {
            {ServerFixture.plugin.getDescription().getVersion(), "0", "[ShopBot Info] Great ! You are running the latest version of ShopBot !"},
            {"0.0.1", "0", "[ShopBot Alert] You need to update ShopBot NOW !"},
            {"0.0.1", "1", "[ShopBot Warn] An important update of ShopBot have been released"},
            {"0.0.1", "2", "[ShopBot Info] An update have been released for ShopBot !"},
            {"0.0.1", "3", "[ShopBot Info] Cant check for update importance"},
        };
        ServerFixture.console();
        for (String[] answer : cases) {
            HttpsServer updateServer = UpdateServer.start(answer[0], answer[1]);
            try {
                new CheckVersion().Interrogate();
            } finally {
                updateServer.stop(0);
            }
            // console() runs the scheduled tasks, so the messages Interrogate queued appear only
            // here.
            String console = ServerFixture.console();
            assertTrue(console.startsWith(answer[2]), answer[0] + " " + answer[1] + ": " + console);
        }
    }

    @Test
    void errorLineWhenTheUpdateServerFailsToAnswer() throws Exception {
        ServerFixture.console();
        new CheckVersion().Interrogate(); // none runs
        assertTrue(ServerFixture.console().startsWith("[ShopBot Error] Error with the version check"));

        // A body that is not JSON makes the JSONObject constructor throw JSONException, which
        // gives the same error line as a failed connection.
        HttpsServer updateServer = UpdateServer.serve("<html>Down for maintenance</html>");
        try {
            new CheckVersion().Interrogate();
        } finally {
            updateServer.stop(0);
        }
        assertTrue(ServerFixture.console().startsWith("[ShopBot Error] Error with the version check"));

        // One that takes the connection and never answers
        try (ServerSocket silent = new ServerSocket(443, 1, InetAddress.getByName("127.0.0.1"))) {
            // The socket takes the connection into its backlog but never replies, so Interrogate's
            // 5-second read timeout ends it well inside the 20-second limit.
            assertTimeoutPreemptively(Duration.ofSeconds(20), () -> new CheckVersion().Interrogate());
        }
        // The exception's toString is appended with no space, hence
        // "checkjava.net.SocketTimeoutException".
        assertTrue(ServerFixture.console().contains("Error with the version checkjava.net.SocketTimeoutException"));
    }
}
