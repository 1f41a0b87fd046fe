/** Stand-in for the Minecraft server and its Bukkit API, written for this project. */
package org.bukkit.event;

/** Handlers run in this order, MONITOR last. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
