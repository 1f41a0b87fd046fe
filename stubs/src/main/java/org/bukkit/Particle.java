/** Stand-in for the Minecraft server and its Bukkit API, written for this project. */
package org.bukkit;

public enum Particle {
    CAMPFIRE_COSY_SMOKE, BLOCK
}
