/*
 * Checks the plugin end to end through the one plugin that ServerFixture enables: the config.yml
 * that enabling writes, the /checkversion route, the connectshopbot command, and what disabling
 * and enabling again do. The tests share that plugin, so they run in their @Order numbers. The
 * first expects the file exactly as enabling left it, before the second saves a new password. The
 * last one disables the plugin and then enables it again.
 */
package com.torrotor.shopbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ConnectException;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PluginTest {

    private String configFile() throws Exception {
        return Files.readString(ServerFixture.pluginsFolder.resolve("ShopBot/config.yml"));
    }

    @Test
    @Order(1)
    void enableWritesConfigDefaultsAndServesTheVersion() throws Exception {
        // The stub config keeps keys in the order main adds their defaults and writes them in
        // block style, so the whole file text can be compared.
        assertEquals("password: CHANGE ME!!!!!!\nport: 1501\nsecurity_info: true\n", configFile());

        HttpResponse<String> response = ServerFixture.request("/checkversion", null);
        assertEquals(200, response.statusCode());
        // The /checkversion body must equal the version from plugin.yml.
        assertEquals(ServerFixture.plugin.getDescription().getVersion(), response.body());
    }

    @Test
    @Order(2)
    void connectShopBotSavesThePasswordOrShowsTheUsage() throws Exception {
        String password = ServerFixture.plugin.getConfig().getString("password");
        // Drains what earlier tests printed, so the asserts below see only this command's lines.
        ServerFixture.console();
        try {
            ServerFixture.server.dispatchCommand(ServerFixture.server, "connectshopbot s3cret");
            assertTrue(configFile().contains("password: s3cret\n"));
            assertTrue(ServerFixture.console().contains("[ShopBot Info] Password saved ! Enter the port 1501"));

            ServerFixture.server.dispatchCommand(ServerFixture.server, "connectshopbot");
            // With no argument the executor returns false, and the console gets only the command's
            // declared usage line.
            assertEquals("/connectshopbot <password>\n", ServerFixture.console());
        } finally {
            // Restores only the in-memory password that other tests read; config.yml still holds
            // s3cret, since nothing saves after this.
            ServerFixture.plugin.getConfig().set("password", password);
        }
    }

    @Test
    @Order(3)
    void disableLogsItsLineAndFreesThePortForTheNextEnable() throws Exception {
        List<String> logged = new ArrayList<>();
        Logger minecraft = Logger.getLogger("Minecraft");
        // Collects messages sent to the "Minecraft" logger, which main logs through.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        minecraft.addHandler(handler);
        try {
            ServerFixture.server.disablePlugins();
        } finally {
            minecraft.removeHandler(handler);
        }
        // Disabling must log exactly this one line on that logger.
        assertEquals(List.of("ShopBot plugin disabled"), logged);
        // After onDisable stops the web service, nothing listens on the port, so the client throws
        // ConnectException.
        assertThrows(ConnectException.class, () -> ServerFixture.request("/checkversion", null));

        // Enabling again has to bind the same port, which works only because it was freed above.
        ServerFixture.server.enable(ServerFixture.plugin);
        assertEquals(200, ServerFixture.request("/checkversion", null).statusCode());
    }
}
