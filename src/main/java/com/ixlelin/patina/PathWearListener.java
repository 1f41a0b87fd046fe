package com.ixlelin.patina;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Turns repeated foot traffic into beaten paths. Each block a player stands on
 * accrues "wear". When wear crosses a threshold the underlying grass becomes dirt;
 * when it crosses a higher threshold the dirt becomes a dirt path.
 *
 * Reacts only to PlayerMoveEvent and touches the block beneath the player.
 */
final class PathWearListener implements Listener {

    private final LivingPatina plugin;
    private final PatinaConfig config;

    /** Last block-position each player was standing on, packed as long for compactness. */
    private final Map<UUID, Long> lastBlock = new HashMap<>();

    /** Wear score keyed by packed (x,y,z) mixed with the world. Entry holds step count + last-touched ms. */
    private final Map<Long, Counter> steps = new HashMap<>();

    /** The path material to create: DIRT_PATH where supported, DIRT otherwise. */
    private final Material pathMaterial;

    PathWearListener(LivingPatina plugin, PatinaConfig config) {
        this.plugin = plugin;
        this.config = config;
        Material dp = Material.matchMaterial("DIRT_PATH");
        this.pathMaterial = dp != null ? dp : Material.DIRT;
    }

    /** Mutable wear counter for a single block position. */
    private static final class Counter {
        int count;
        long lastMs;
    }

    /**
     * MONITOR together with ignoreCancelled means this runs after other plugins have decided and
     * only for moves that stand.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        if (!config.pathsEnabled) {
            return;
        }
        Location to = event.getTo();
        if (to == null) {
            return;
        }
        // Only react when the player crosses a block boundary, not every sub-block nudge.
        Location from = event.getFrom();
        if (from.getBlockX() == to.getBlockX()
                && from.getBlockY() == to.getBlockY()
                && from.getBlockZ() == to.getBlockZ()) {
            return;
        }

        Player player = event.getPlayer();
        // Sneaking still records the block, so the step is neither credited now nor later.
        if (player.isSneaking() && !config.wearWhileSneaking) {
            lastBlock.put(player.getUniqueId(), pack(to.getBlockX(), to.getBlockY(), to.getBlockZ()));
            return;
        }

        long packed = pack(to.getBlockX(), to.getBlockY(), to.getBlockZ());
        Long prev = lastBlock.put(player.getUniqueId(), packed);
        // No credit is given when the recorded block is already this one. The packed key ignores
        // the world.
        if (prev != null && prev == packed) {
            return;
        }

        World world = to.getWorld();
        if (world == null) {
            return;
        }

        Block feet = to.getBlock();
        // The block directly underfoot is what we wear down.
        Block ground = feet.getRelative(0, -1, 0);

        // Skip ground in chunks that are not loaded, before its type is read.
        if (!ground.getWorld().isChunkLoaded(ground.getX() >> 4, ground.getZ() >> 4)) {
            return;
        }

        // sprintMultiplier is at least 1, so a sprinting step never counts for less than a walking
        // step.
        int credit = player.isSprinting() ? config.sprintMultiplier : 1;
        wear(ground, credit);
    }

    /**
     * Add wear to a ground block and, if it has worn past a threshold, convert it.
     * Blocks in paths.also-wear-to-dirt (grass included) wear into dirt; dirt wears
     * into a path.
     */
    private void wear(Block ground, int credit) {
        Material type = ground.getType();

        boolean wearableToDirt = config.alsoWearToDirt.contains(type);
        boolean isDirt = type == Material.DIRT;
        if (!wearableToDirt && !isDirt) {
            return;
        }

        long key = blockKey(ground);
        Counter ctr = steps.computeIfAbsent(key, k -> new Counter());
        ctr.count += credit;
        ctr.lastMs = System.currentTimeMillis();

        // Blocks in the wear-to-dirt set are converted first. Their counter restarts at zero, so
        // with the defaults a grass block needs 25 credits to become dirt, then 40 more to become
        // a path.
        if (wearableToDirt && ctr.count >= config.stepsToDirt) {
            setBlock(ground, Material.DIRT);
            ctr.count = 0; // reset toward the next stage
            puff(ground);
        } else if (isDirt && ctr.count >= config.stepsToPath) {
            Block above = ground.getRelative(0, 1, 0);
            // A path forms only when the block above is not solid, so plants and air allow it.
            if (above.getType().isAir() || !above.getType().isSolid()) {
                setBlock(ground, pathMaterial);
                // The entry is dropped once the block becomes a path, because a path is no longer
                // wearable.
                steps.remove(key);
                puff(ground);
            } else {
                // Pinned in place; hold the counter so it does not grow without bound.
                ctr.count = config.stepsToPath;
            }
        }
    }

    /** Replace a block without applying physics. */
    private void setBlock(Block block, Material material) {
        block.setBlockData(material.createBlockData(), false);
    }

    private void puff(Block block) {
        if (!config.pathParticles) {
            return;
        }
        World world = block.getWorld();
        // Centred on the block and just above its top face.
        Location at = block.getLocation().add(0.5, 1.02, 0.5);
        try {
            world.spawnParticle(Particle.CAMPFIRE_COSY_SMOKE, at, 0);
            world.spawnParticle(Particle.BLOCK, at, 6, 0.25, 0.05, 0.25,
                    Material.DIRT.createBlockData());
        } catch (Throwable ignored) {
            // Particle set differs across versions; visual flair is never worth a crash.
        }
    }

    /** Drop step entries that have not been walked on for the configured idle age. */
    void prune(long maxAgeMs) {
        // An entry is dropped when it was last stepped on before now minus maxAgeMs; the default
        // 600000 ms is ten minutes.
        long cutoff = System.currentTimeMillis() - maxAgeMs;
        Iterator<Map.Entry<Long, Counter>> it = steps.entrySet().iterator();
        int removed = 0;
        while (it.hasNext()) {
            Map.Entry<Long, Counter> e = it.next();
            if (e.getValue().lastMs < cutoff) {
                // Removal goes through the iterator to avoid a ConcurrentModificationException.
                it.remove();
                removed++;
            }
        }
        if (removed > 0) {
            plugin.getLogger().fine("Pruned " + removed + " stale path-step entries.");
        }
    }

    /** Total blocks currently holding wear, for the info command. */
    int trackedEntries() {
        return steps.size();
    }

    /** Step count for a specific block, for the stats command. */
    int stepsAt(Block block) {
        Counter c = steps.get(blockKey(block));
        return c == null ? 0 : c.count;
    }

    /** Wipe all step memory (used on disable and on clear command). */
    void clear() {
        steps.clear();
        lastBlock.clear();
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Only per-player state is dropped here. Step counts belong to blocks and stay until they
        // are pruned.
        lastBlock.remove(event.getPlayer().getUniqueId());
    }

    // ---- packing helpers ----

    private static long pack(int x, int y, int z) {
        // 26 bits x, 12 bits y, 26 bits z.
        return ((long) (x & 0x3FFFFFF) << 38)
                | ((long) (y & 0xFFF) << 26)
                | (long) (z & 0x3FFFFFF);
    }

    /**
     * pack keeps the low 26 bits of x and z and the low 12 bits of y, so coordinates that differ
     * by a multiple of those ranges share a key.
     */
    private static long blockKey(Block block) {
        // Include a hash of the world so identical coordinates in different worlds differ.
        long base = pack(block.getX(), block.getY(), block.getZ());
        // The world hash is shifted into the high bits, where it overlaps the x field, before the
        // XOR.
        long worldMix = ((long) block.getWorld().getUID().hashCode()) << 40;
        return base ^ worldMix;
    }
}
