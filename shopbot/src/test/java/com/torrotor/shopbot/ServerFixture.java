package com.torrotor.shopbot;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.plugin.java.PluginLoading;

import standin.StandInServer;

/** The plugin as the stand-in server loads and enables it, once for all tests. */
public final class ServerFixture {
    static final ByteArrayOutputStream output = new ByteArrayOutputStream();
    static final StandInServer server = new StandInServer(List.of("Steve", "Alexandra"), new PrintStream(output, true, StandardCharsets.UTF_8));
    static final Path pluginsFolder;
    public static final main plugin;

    static {
        try {
            pluginsFolder = Files.createTempDirectory("plugins");
            plugin = (main) PluginLoading.load(server, ServerFixture.class.getClassLoader(), pluginsFolder.toFile());
            server.enable(plugin);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Runs the server's pending tasks and returns what its console printed since the last call. */
    public static synchronized String console() {
        server.runTasks();
        String printed = output.toString(StandardCharsets.UTF_8);
        output.reset();
        return printed;
    }

    /** Sends a request to the plugin's web service on its configured port; body null for GET. */
    public static HttpResponse<String> request(String path, String form) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + plugin.getConfig().getInt("port") + path));
        if (form != null) {
            request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}
