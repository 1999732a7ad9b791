// Stand-in for the Minecraft server (no registry here serves one): loads and enables the plugins in
// plugins/, runs their tasks on its main thread and takes console commands from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginLoading;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInServer implements Server, BukkitScheduler, ConsoleCommandSender {
    private final List<String> players;
    private final PrintStream out;
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();

    /** players: the names of the online players. */
    public StandInServer(List<String> players, PrintStream out) {
        this.players = players;
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Run in a folder that holds plugins/; the arguments are the names of the online players. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(List.of(args), System.out);
        File folder = new File("plugins");
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader());
            server.enable(PluginLoading.load(server, loader, folder));
        }
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String command = line.trim();
                    if (command.equals("stop")) {
                        server.tasks.add(() -> {
                            server.disablePlugins();
                            System.exit(0);
                        });
                    } else if (!command.isEmpty()) {
                        server.tasks.add(() -> server.dispatchCommand(server, command));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        console.setDaemon(true);
        console.start();
        while (true) {
            try {
                server.tasks.take().run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** Enables the plugin, again if it was disabled. */
    public void enable(JavaPlugin plugin) {
        if (!plugins.contains(plugin)) {
            plugins.add(plugin);
        }
        plugin.onEnable();
    }

    public void disablePlugins() {
        plugins.forEach(JavaPlugin::onDisable);
    }

    /** Runs the tasks handed to runTask so far, in order, on the calling thread. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    /** The player of that exact name, ignoring case, else one whose name starts with it. */
    @Override
    public Player getPlayer(String name) {
        String found = players.stream().filter(name::equalsIgnoreCase).findFirst()
                .orElse(players.stream().filter(p -> p.toLowerCase().startsWith(name.toLowerCase())).findFirst().orElse(null));
        return found == null ? null : () -> found;
    }

    /** A plugin's command goes to its executor; any other (game) command is printed as run. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(words[0]);
            if (command != null) {
                return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        }
        out.println("[Server] " + commandLine);
        return true;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        tasks.add(task);
        return new BukkitTask() { };
    }

    /** Console lines are printed without their colour codes. */
    @Override
    public void sendMessage(String message) {
        out.println(message.replaceAll("\u00A7.", ""));
    }
}
