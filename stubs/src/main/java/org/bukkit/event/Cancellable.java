/** Stand-in for the Minecraft server and its Bukkit API, written for this project. */
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancelled);
}
