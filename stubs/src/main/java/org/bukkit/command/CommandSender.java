/** Stand-in for the Minecraft server and its Bukkit API, written for this project. */
package org.bukkit.command;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/** The console, or a player; operators have every permission. */
public class CommandSender {
    protected final String name;
    public boolean op;

    public CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public void sendMessage(String message) {
        System.out.println((this instanceof Player ? "[" + name + "] " : "") + ChatColor.stripColor(message));
    }

    public boolean hasPermission(String permission) {
        return op;
    }
}
