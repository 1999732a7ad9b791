package com.torrotor.shopbot.utils;

import org.bukkit.Bukkit;

public class IsOnline {

    /**
     * Has a return type, so this is an ordinary method, not a constructor.
     */
    public boolean IsOnline(String args) {
        // getPlayer matches partial names, so the exact name is checked as well
        if (Bukkit.getServer().getPlayer(String.valueOf((args))) != null) {
            // Name comparison ignores case.
            if (Bukkit.getServer().getPlayer(String.valueOf(args)).getName().equalsIgnoreCase(String.valueOf(args))) {
                return true;
            }
        }
        return false;
    }
}
