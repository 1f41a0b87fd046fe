/** Stand-in for the Minecraft server and its Bukkit API, written for this project. */
package org.bukkit;

public record Chunk(int x, int z) {
    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }
}
