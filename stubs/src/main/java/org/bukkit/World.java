/** Stand-in for the Minecraft server and its Bukkit API, written for this project. */
package org.bukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/** The one world, "world": AIR wherever nothing was set; a chunk is loaded within 3 chunks of a player. */
public class World {
    private final Server server;
    private final UUID uid = UUID.randomUUID();
    private final Map<Block, Material> types = new HashMap<>();

    World(Server server) {
        this.server = server;
    }

    public boolean isChunkLoaded(int x, int z) {
        return server.getOnlinePlayers().stream().map(Player::getLocation).anyMatch(at ->
                Math.max(Math.abs((at.getBlockX() >> 4) - x), Math.abs((at.getBlockZ() >> 4) - z)) <= 3);
    }

    public Chunk getChunkAt(int x, int z) {
        return new Chunk(x, z);
    }

    public UUID getUID() {
        return uid;
    }

    public int getMinHeight() {
        return -64;
    }

    public int getMaxHeight() {
        return 320;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getType(Block block) {
        return types.getOrDefault(block, Material.AIR);
    }

    public void setType(Block block, Material type) {
        if (type.isAir()) {
            types.remove(block);
        } else {
            types.put(block, type);
        }
    }

    /** Stands in for the renderer: prints what would be drawn. */
    public void spawnParticle(Particle particle, Location at, int count) {
        System.out.println("* particle " + particle + " x" + count + " at " + at);
    }

    public <T> void spawnParticle(Particle particle, Location at, int count, double dx, double dy, double dz, T data) {
        spawnParticle(particle, at, count);
    }
}
