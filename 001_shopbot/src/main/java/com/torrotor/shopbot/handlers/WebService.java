package com.torrotor.shopbot.handlers;

import com.torrotor.shopbot.httproutes.ReceiveCommands;
import com.torrotor.shopbot.httproutes.VersionCheck;
import com.torrotor.shopbot.main;

import fi.iki.elonen.router.RouterNanoHTTPD;

import java.io.IOException;

public class WebService extends RouterNanoHTTPD {

	public WebService() throws IOException, NullPointerException {
        super(main.plugin.getConfig().getInt("port"));
        addMappings();
        start(5000, false);
	}

	@Override
	public void addMappings() throws NullPointerException {
		addRoute("/checkversion", VersionCheck.class);
		addRoute("/receivecommands", ReceiveCommands.class);
	}

	public static void main(String args[]) throws NullPointerException, IOException {
		new WebService();
	}
}
