/** Stand-in for the Minecraft server and its Bukkit API, written for this project. */
package org.bukkit;

public enum ChatColor {
    RED('c'), GREEN('a'), GOLD('6'), GRAY('7'), WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    public static String stripColor(String text) {
        return text.replaceAll("\u00a7.", "");
    }
}
