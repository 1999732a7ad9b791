package com.torrotor.shopbot.handlers;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpsServer;
import com.torrotor.shopbot.ServerFixture;

import org.junit.jupiter.api.Test;

import standin.UpdateServer;

class CheckVersionTest {

    @Test
    void consoleLineFollowsTheUpdateServersVersionAndImportance() throws Exception {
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
            String console = ServerFixture.console();
            assertTrue(console.startsWith(answer[2]), answer[0] + " " + answer[1] + ": " + console);
        }
    }

    @Test
    void errorLineWhenNoUpdateServerAnswers() throws Exception {
        ServerFixture.console();
        new CheckVersion().Interrogate();
        assertTrue(ServerFixture.console().startsWith("[ShopBot Error] Error with the version check"));
    }
}
