/** Stand-in for the Minecraft server and its Bukkit API, written for this project. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public record PlayerQuitEvent(Player player) {
    public Player getPlayer() {
        return player;
    }
}
