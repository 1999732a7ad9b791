package com.torrotor.shopbot.utils;

import org.bukkit.Bukkit;

public class IsOnline {

    /**
     * Has a return type, so this is an ordinary method, not a constructor.
     */
    public boolean IsOnline(String playerName) {
        // getPlayer matches partial names, so the exact name is checked as well
        if (Bukkit.getServer().getPlayer(playerName) != null) {
            // Name comparison ignores case.
            if (Bukkit.getServer().getPlayer(playerName).getName().equalsIgnoreCase(playerName)) {
                return true;
            }
        }
        return false;
    }
}
