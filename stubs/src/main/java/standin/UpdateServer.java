// Stand-in for the update server behind api.plugin-updates.example, on port 443 of 127.0.0.1. Its key
// pair comes from -Djavax.net.ssl.keyStore (stubs/update-server.p12); stubs/hosts names it there.
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import javax.net.ssl.SSLContext;

public class UpdateServer {

    /** Answers GET /getshopbotcurrentversion with {"version": version, "importance": importance}. */
    public static HttpsServer start(String version, String importance) throws Exception {
        return serve("{\"version\": \"" + version + "\", \"importance\": \"" + importance + "\"}");
    }

    /** Answers GET /getshopbotcurrentversion with that text. */
    public static HttpsServer serve(String text) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        server.createContext("/getshopbotcurrentversion", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** Arguments: VERSION IMPORTANCE. */
    public static void main(String[] args) throws Exception {
        start(args[0], args[1]);
        System.out.println("Update server on https://api.plugin-updates.example/getshopbotcurrentversion: version " + args[0] + ", importance " + args[1]);
    }
}
