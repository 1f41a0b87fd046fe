/** Stand-in for the Minecraft server and its Bukkit API, written for this project. */
package org.bukkit.command;

public record Command(String name) {
    public String getName() {
        return name;
    }
}
