/*
 * Answers POST requests that carry up to five console commands by running them on the Minecraft
 * server, once the sender has passed a host check and a password check. The request body is parsed
 * into form parameters first. The caller's host name must match a fixed name, and that name must
 * resolve back to the connecting IP. The password must equal the configured one, and if
 * needtobeonline is "true" the named player must be online. Commands are then handed to the Bukkit
 * scheduler one after another until the first empty slot, and the HTTP reply is sent without
 * waiting for them to run.
 */
package com.torrotor.shopbot.httproutes;

import com.torrotor.shopbot.main;
import com.torrotor.shopbot.utils.IsOnline;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.router.RouterNanoHTTPD;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandException;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class ReceiveCommands extends RouterNanoHTTPD.GeneralHandler {

    /**
     * The explicit utf-8 charset lets clients decode the reply text and echoed exception messages
     * the same way on every response.
     */
    private static final String MIME_PLAINTEXT = "text/plain; charset=utf-8";

    /**
     * Each branch returns its own status: 404 for a non-POST method, 403 for a host that fails the
     * check, 401 for a wrong password, 412 for an offline player, 500 for a body that cannot be
     * read, otherwise 200.
     */
    @Override
    public NanoHTTPD.Response post(RouterNanoHTTPD.UriResource uriResource, Map<String, String> urlParams, NanoHTTPD.IHTTPSession session) {
        NanoHTTPD.Method method = session.getMethod();
        // Any other method skips all processing and gets the 404 at the end.
        if (NanoHTTPD.Method.POST.equals(method)) {
            try {
                FileConfiguration config = main.plugin.getConfig();
                HashMap<String, String> map = new HashMap<String, String>();
                // parseBody must run before getParameters, because it decodes the POST form body
                // into the session's parameters; without it only query-string values would be
                // found.
                session.parseBody(map);
                Map<String, List<String>> getBody = session.getParameters();

                // Commands are dispatched as the console, so they run with console permissions and
                // need no player to be present.
                Server server = Bukkit.getServer();
                ConsoleCommandSender console = server.getConsoleSender();

                // IP REJECTER
                String getHost = session.getRemoteHostName();
                // Both tests must pass: the reported host name must equal the fixed name exactly,
                // and a forward lookup of that name must include the connecting IP. A reported
                // name alone is not enough.
                if (!getHost.equals("commands.example") || !hostResolvesTo(getHost, session.getRemoteIpAddress())) {
                    // The warning is optional, controlled by the boolean security_info in the
                    // plugin config, but the 403 is returned either way.
                    if (config.getBoolean("security_info")) {
                        // Console messaging goes through runTask so that it happens on the
                        // server's main thread and not on the HTTP worker thread.
                        main.plugin.getServer().getScheduler().runTask(main.plugin, () -> console.sendMessage(ChatColor.YELLOW + "[ShopBot Warning]" + ChatColor.BOLD + " The following ip tried to send a command to your server: " + ChatColor.RED + getHost ));
                    }
                    return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.FORBIDDEN, MIME_PLAINTEXT, "You do not have access to this server. This have been reported.");
                }


                //Commands part
                String command1 = getBody.get("command1").get(0);
                // Only the first value of each field is used if a field is repeated; all five
                // command fields are read before the password check.
                String command2 = getBody.get("command2").get(0);
                String command3 = getBody.get("command3").get(0);
                String command4 = getBody.get("command4").get(0);
                String command5 = getBody.get("command5").get(0);

                // The password comes from the plugin's config.yml on every request, so a changed
                // config value applies once the config is reloaded.
                String password = config.getString("password");


                // The match is exact and case-sensitive, and a mismatch returns before any command
                // is scheduled.
                if (!password.equals(getBody.get("password").get(0))){
                    return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.UNAUTHORIZED, MIME_PLAINTEXT, "Wrong Password");
                } else {
                    // NEED TO BE ONLINE HANDLER
                    if (getBody.get("needtobeonline").get(0).equals("true")) {
                        // Reached only when needtobeonline is exactly "true"; any other value,
                        // such as "True" or "1", takes the normal handler below with no player
                        // check.
                        IsOnline isonline = new IsOnline();
                        // An offline player means no command is scheduled and the request ends
                        // with 412.
                        if (isonline.IsOnline(getBody.get("playername").get(0))) {
                            try {
                                // runTask queues the dispatch for the main thread's next tick, so
                                // the response below can be sent before the command has run.
                                // Command1 is always queued, even when empty.
                                main.plugin.getServer().getScheduler().runTask(main.plugin, () -> Bukkit.dispatchCommand(console, command1));
                                // The first empty slot ends the chain: with command1 "give",
                                // command2 "" and command3 "say", only command1 is queued and
                                // command3 is never read again.
                                if (command2.equals("")) {
                                    return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, MIME_PLAINTEXT, "Commands successfully executed");
                                } else {
                                    try {
                                        main.plugin.getServer().getScheduler().runTask(main.plugin, () -> Bukkit.dispatchCommand(console, command2));
                                        if (command3.equals("")) {
                                            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, MIME_PLAINTEXT, "Commands successfully executed");
                                        } else {
                                            try {
                                                main.plugin.getServer().getScheduler().runTask(main.plugin, () -> Bukkit.dispatchCommand(console, command3));
                                                if (command4.equals("")) {
                                                    return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, MIME_PLAINTEXT, "Commands successfully executed");
                                                } else {
                                                    try {
                                                        main.plugin.getServer().getScheduler().runTask(main.plugin, () -> Bukkit.dispatchCommand(console, command4));
                                                        if (command5.equals("")) {
                                                            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, MIME_PLAINTEXT, "Commands successfully executed");
                                                        } else {
                                                            try {
                                                                main.plugin.getServer().getScheduler().runTask(main.plugin, () -> Bukkit.dispatchCommand(console, command5));
                                                                // Reaching this point means all five commands were
                                                                // queued, in order 1 to 5, which is the order the
                                                                // scheduler will run them.
                                                                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, MIME_PLAINTEXT, "Commands successfully executed");
                                                            } catch(CommandException e){
                                                                // Each catch logs to standard output and replies
                                                                // 500, naming the slot whose scheduling threw, so
                                                                // the client can tell which step stopped the chain.
                                                                System.out.println(e);
                                                                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Command5 returned the following exception: \n" + e);
                                                            }
                                                        }
                                                    } catch(CommandException e){
                                                        System.out.println(e);
                                                        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Command4 returned the following exception: \n" + e);
                                                    }
                                                }
                                            } catch(CommandException e){
                                                System.out.println(e);
                                                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Command3 returned the following exception: \n" + e);
                                            }
                                        }
                                    } catch (CommandException e) {
                                        System.out.println(e);
                                        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Command2 returned the following exception: \n" + e);
                                    }
                                }
                            } catch (CommandException e) {
                                System.out.println(e);
                                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Command1 returned the following exception: \n" + e);
                            }
                        } else {
                            // PRECONDITION_FAILED tells the client the request was valid but the
                            // player condition was not met, so it can be sent again later.
                            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.PRECONDITION_FAILED, MIME_PLAINTEXT, "Player is offline, aborted.");
                        }
                        // NORMAL HANDLER
                    } else {
                        try {
                            // Same chain as the online branch: command1 is always queued, then
                            // each next slot is queued only while the previous one was non-empty.
                            main.plugin.getServer().getScheduler().runTask(main.plugin, () -> Bukkit.dispatchCommand(console, command1));
                            if (command2.equals("")) {
                                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, MIME_PLAINTEXT, "Commands successfully executed");
                            } else {
                                try {
                                    main.plugin.getServer().getScheduler().runTask(main.plugin, () -> Bukkit.dispatchCommand(console, command2));
                                    if (command3.equals("")) {
                                        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, MIME_PLAINTEXT, "Commands successfully executed");
                                    } else {
                                        try {
                                            main.plugin.getServer().getScheduler().runTask(main.plugin, () -> Bukkit.dispatchCommand(console, command3));
                                            if (command4.equals("")) {
                                                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, MIME_PLAINTEXT, "Commands successfully executed");
                                            } else {
                                                try {
                                                    main.plugin.getServer().getScheduler().runTask(main.plugin, () -> Bukkit.dispatchCommand(console, command4));
                                                    if (command5.equals("")) {
                                                        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, MIME_PLAINTEXT, "Commands successfully executed");
                                                    } else {
                                                        try {
                                                            main.plugin.getServer().getScheduler().runTask(main.plugin, () -> Bukkit.dispatchCommand(console, command5));
                                                            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, MIME_PLAINTEXT, "Commands successfully executed");
                                                        } catch(CommandException e){
                                                            System.out.println(e);
                                                            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Command5 returned the following exception: \n" + e);
                                                        }
                                                    }
                                                } catch(CommandException e){
                                                    System.out.println(e);
                                                    return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Command4 returned the following exception: \n" + e);
                                                }
                                            }
                                        } catch(CommandException e){
                                            System.out.println(e);
                                            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Command3 returned the following exception: \n" + e);
                                        }
                                    }
                                } catch (CommandException e) {
                                    System.out.println(e);
                                    return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Command2 returned the following exception: \n" + e);
                                }
                            }
                        } catch (CommandException e) {
                            System.out.println(e);
                            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Command1 returned the following exception: \n" + e);
                        }
                    }
                }
            } catch (IOException | NanoHTTPD.ResponseException e) {
                // Errors from reading or parsing the body end here, before any host or password
                // check is made, and the exception text is returned to the caller.
                System.out.print(e);
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "The request could not be read: \n" + e);
            }
        }
        // Only non-POST requests reach this line, because every path inside the POST branch
        // returns.
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, MIME_PLAINTEXT, "The requested resource does not exist. ShopBot404");
    }

    /**
     * Returns true when any address of host equals remoteIp. For example, if host resolves to two
     * addresses and the caller used the second, the check passes.
     */
    private static boolean hostResolvesTo(String host, String remoteIp) {
        try {
            // remoteIp is an address literal, so getByName only parses it into an InetAddress for
            // the equality check below.
            InetAddress remote = InetAddress.getByName(remoteIp);
            // Every address the name resolves to is tried, so hosts with several records still
            // match whichever address the caller used.
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address.equals(remote)) {
                    return true;
                }
            }
        } catch (UnknownHostException e) {
            // A name that does not resolve, or an unparsable remote address, counts as no match,
            // which the caller turns into a 403.
            return false;
        }
        return false;
    }
}
