package com.ixlelin.patina;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Slowly ages the world around players: turning cobblestone to mossy where damp
 * and dark, charring stone near lava, and mossing logs near water.
 *
 * On a configurable cadence this samples random blocks in the loaded chunks near
 * each player. It is bounded by a per-sweep change budget and by vertical/chunk
 * radius so it stays cheap and chunk-local.
 */
final class EnvironmentSweeper {

    private final LivingPatina plugin;
    private final PatinaConfig config;
    private BukkitRunnable task;

    /** Running tally of blocks this sweeper has changed (for /patina info). */
    private long totalChanges;

    // Materials resolved by name; null where the running server does not know them.
    private final Material blackstone   = Material.matchMaterial("BLACKSTONE");
    private final Material mossyCobble  = Material.matchMaterial("MOSSY_COBBLESTONE");
    private final Material mossCarpet   = Material.matchMaterial("MOSS_CARPET");
    private final Material mossyStoneBricks = Material.matchMaterial("MOSSY_STONE_BRICKS");

    /**
     * Only the six face neighbours count, so a block touching lava or water only at an edge or
     * corner is never aged.
     */
    private static final BlockFace[] NEIGHBOURS = {
            BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST
    };

    EnvironmentSweeper(LivingPatina plugin, PatinaConfig config) {
        this.plugin = plugin;
        this.config = config;
    }

    void start() {
        // Stopping first lets start() be called again without leaving a second timer running
        // alongside the new one.
        stop();
        task = new BukkitRunnable() {
            @Override
            public void run() {
                sweepOnce();
            }
        };
        // Floored at 20 ticks here as well as in PatinaConfig. The first sweep waits one full
        // interval.
        long interval = Math.max(20L, config.sweepIntervalTicks);
        task.runTaskTimer(plugin, interval, interval);
    }

    void stop() {
        if (task != null) {
            // BukkitRunnable.cancel() throws IllegalStateException if the task was never
            // scheduled, so stop() tolerates that case.
            try { task.cancel(); } catch (IllegalStateException ignored) { }
            task = null;
        }
    }

    long totalChanges() {
        return totalChanges;
    }

    /**
     * Run one environmental sweep across all players. Returns the number of block changes
     * applied this sweep. Intended for the main thread (it is invoked from the task).
     */
    int sweepOnce() {
        if (!config.environmentEnabled) {
            return 0;
        }
        int budget = config.maxChangesPerSweep;
        if (budget <= 0) {
            return 0;
        }
        // Shared across all players, so each chunk is swept once per sweep even when several
        // players' radii overlap. A shared chunk is sampled around the Y of the first player who
        // reaches it.
        Set<Long> visited = new HashSet<>();
        int applied = 0;

        for (Player player : plugin.getServer().getOnlinePlayers()) {
            if (applied >= budget) {
                break;
            }
            World world = player.getWorld();
            // An arithmetic shift by 4 is floor division by 16, so negative coordinates land in
            // the right chunk: block -1 is in chunk -1.
            int pcx = player.getLocation().getBlockX() >> 4;
            int pcz = player.getLocation().getBlockZ() >> 4;
            int py  = player.getLocation().getBlockY();

            for (int dx = -config.chunkRadius; dx <= config.chunkRadius && applied < budget; dx++) {
                for (int dz = -config.chunkRadius; dz <= config.chunkRadius && applied < budget; dz++) {
                    int cx = pcx + dx;
                    int cz = pcz + dz;
                    if (!world.isChunkLoaded(cx, cz)) {
                        continue;
                    }
                    // Chunk coordinates and world are folded into one long for the visited set.
                    long chunkKey = (((long) cx) << 32) ^ (cz & 0xffffffffL) ^ world.getUID().hashCode();
                    if (!visited.add(chunkKey)) {
                        continue;
                    }
                    // Only the remaining budget is handed down, so the total for one sweep never
                    // exceeds maxChangesPerSweep.
                    applied += sweepChunk(world, world.getChunkAt(cx, cz), py, budget - applied);
                }
            }
        }

        // Counts both timed sweeps and sweeps forced by the sweep command.
        totalChanges += applied;
        return applied;
    }

    /** Sample a fixed number of random blocks in one chunk near a given Y band. */
    private int sweepChunk(World world, Chunk chunk, int centerY, int remainingBudget) {
        if (remainingBudget <= 0) {
            return 0;
        }
        int baseX = chunk.getX() << 4;
        int baseZ = chunk.getZ() << 4;
        // The band is clipped to the world's build range; getMaxHeight() is exclusive, hence the
        // -1. For example, centerY 64 with radius 12 gives Y 52..76.
        int minY  = Math.max(world.getMinHeight(), centerY - config.verticalRadius);
        int maxY  = Math.min(world.getMaxHeight() - 1, centerY + config.verticalRadius);
        // The band is empty when the player is more than verticalRadius above or below the build
        // range.
        if (maxY < minY) {
            return 0;
        }

        ThreadLocalRandom rng = ThreadLocalRandom.current();
        int changes = 0;
        // samplesPerChunk limits attempts, not changes; most samples hit blocks that no rule
        // matches.
        for (int i = 0; i < config.samplesPerChunk && changes < remainingBudget; i++) {
            int x = baseX + rng.nextInt(16);
            int z = baseZ + rng.nextInt(16);
            // nextInt's bound is exclusive, so the +1 makes maxY reachable.
            int y = minY + rng.nextInt(maxY - minY + 1);

            Block block = world.getBlockAt(x, y, z);
            if (tryAge(block, rng)) {
                changes++;
            }
        }
        return changes;
    }

    /** Try each enabled aging rule on this block; return true if anything changed. */
    private boolean tryAge(Block block, ThreadLocalRandom rng) {
        // Rules are tried in order and the first match wins, so each sample changes at most one
        // block. Charring takes precedence over moss for cobblestone and stone bricks.
        Material type = block.getType();
        if (type.isAir()) {
            return false;
        }

        // 1) Lava-charred stone: stone-family blocks touching lava become blackstone.
        if (config.lavaCharring && blackstone != null && isStoneFamily(type) && touches(block, Material.LAVA)) {
            // Passing false applies no physics, so neighbouring blocks receive no update from the
            // swap.
            block.setBlockData(blackstone.createBlockData(), false);
            return true;
        }

        // 2) Damp dark moss: cobblestone/stone bricks in shadow next to water become mossy.
        if (config.dampDarkMoss && mossyCobble != null && type == Material.COBBLESTONE) {
            // getLightLevel() combines sky and block light, so daylight also keeps a block from
            // mossing.
            int light = block.getLightLevel();
            if (light <= config.dampMaxLight && nearWater(block)) {
                block.setBlockData(mossyCobble.createBlockData(), false);
                return true;
            }
        }
        if (config.dampDarkMoss && mossyStoneBricks != null && type == Material.STONE_BRICKS) {
            int light = block.getLightLevel();
            if (light <= config.dampMaxLight && nearWater(block)) {
                block.setBlockData(mossyStoneBricks.createBlockData(), false);
                return true;
            }
        }

        // 3) Water moss: logs/leaves adjacent to water grow a moss carpet on top.
        if (config.waterMoss && touches(block, Material.WATER)) {
            // The carpet goes on the block above, and only into air, so it never replaces an
            // existing block.
            if (isLog(type)) {
                Block above = block.getRelative(BlockFace.UP);
                if (mossCarpet != null && above.getType().isAir()
                        && above.getWorld().isChunkLoaded(above.getX() >> 4, above.getZ() >> 4)) {
                    above.setBlockData(mossCarpet.createBlockData(), false);
                    return true;
                }
            } else if (isLeaves(type)) {
                Block above = block.getRelative(BlockFace.UP);
                if (mossCarpet != null && above.getType().isAir()) {
                    above.setBlockData(mossCarpet.createBlockData(), false);
                    return true;
                }
            }
        }

        return false;
    }

    private boolean touches(Block block, Material liquid) {
        for (BlockFace face : NEIGHBOURS) {
            Block n = block.getRelative(face);
            // The neighbour's chunk is checked before its type is read, so a block on a chunk edge
            // never reads into an unloaded chunk.
            if (n.getWorld().isChunkLoaded(n.getX() >> 4, n.getZ() >> 4) && n.getType() == liquid) {
                return true;
            }
        }
        return false;
    }

    private boolean nearWater(Block block) {
        return touches(block, Material.WATER);
    }

    private static boolean isStoneFamily(Material m) {
        switch (m) {
            case STONE:
            case COBBLESTONE:
            case STONE_BRICKS:
            case ANDESITE:
            case DIORITE:
            case GRANITE:
            case DEEPSLATE:
            case COBBLED_DEEPSLATE:
            case TUFF:
                return true;
            default:
                return false;
        }
    }

    /** Matches any log or wood type via its Material name to stay version-tolerant. */
    private static boolean isLog(Material m) {
        // Matching by name suffix picks up every wood variant the server defines. _STEM and
        // _HYPHAE cover the nether fungus trunks.
        String n = m.name();
        return n.endsWith("_LOG") || n.endsWith("_WOOD")
                || n.endsWith("_STEM") || n.endsWith("_HYPHAE");
    }

    private static boolean isLeaves(Material m) {
        return m.name().endsWith("_LEAVES");
    }
}
