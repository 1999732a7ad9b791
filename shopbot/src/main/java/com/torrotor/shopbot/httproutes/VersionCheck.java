/*
 * Serves the plugin's version string as a 200 plain-text reply through the router's default
 * handler, which builds the response from getText, getMimeType and getStatus.
 */
package com.torrotor.shopbot.httproutes;

import com.torrotor.shopbot.main;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.router.RouterNanoHTTPD;

import org.bukkit.plugin.PluginDescriptionFile;

public class VersionCheck extends RouterNanoHTTPD.DefaultHandler {

    private static final String MIME_PLAINTEXT = "text/plain; charset=utf-8";

    /**
     * Read once when the handler is built, so main.plugin must already be set; a later version
     * change needs a new handler.
     */
    private final PluginDescriptionFile pdf = main.plugin.getDescription();
    private final String version = pdf.getVersion();

    @Override
    public String getText() {
        return version;
    }

    @Override
    public String getMimeType() {
        return MIME_PLAINTEXT;
    }

    @Override
    public NanoHTTPD.Response.IStatus getStatus() {
        return NanoHTTPD.Response.Status.OK;
    }
}
