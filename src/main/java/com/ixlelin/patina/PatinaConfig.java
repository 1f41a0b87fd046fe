/*
 * Copies every config.yml setting into package-visible fields, applying a default for absent keys
 * and a floor or range for each number, so the listener and sweeper can read them without further
 * checks. reload() overwrites the fields of this same object, and the constructor calls it once,
 * so anyone holding the instance sees updated values after a reload.
 */
package com.ixlelin.patina;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Loads and exposes every tunable in config.yml with safe fallbacks.
 */
final class PatinaConfig {

    private final LivingPatina plugin;

    // paths
    boolean pathsEnabled;
    int stepsToDirt;
    int stepsToPath;
    int sprintMultiplier;
    boolean wearWhileSneaking;
    boolean pathParticles;
    /**
     * Final and refilled in place on reload, so code holding this set never sees a stale copy.
     */
    final Set<Material> alsoWearToDirt = EnumSet.noneOf(Material.class);

    // environment
    boolean environmentEnabled;
    long sweepIntervalTicks;
    int chunkRadius;
    int maxChangesPerSweep;
    int samplesPerChunk;
    int verticalRadius;
    boolean lavaCharring;
    boolean waterMoss;
    boolean dampDarkMoss;
    int dampMaxLight;

    // maintenance
    long pruneIntervalTicks;
    long pruneEntryAgeMs;

    PatinaConfig(LivingPatina plugin) {
        this.plugin = plugin;
        reload();
    }

    void reload() {
        FileConfiguration c = plugin.getConfig();

        // ---- paths ----
        pathsEnabled = c.getBoolean("paths.enabled", true);
        // A value of 0 or below becomes 1, so a single step is then enough to convert a block.
        stepsToDirt = Math.max(1, c.getInt("paths.steps-to-dirt", 25));
        stepsToPath = Math.max(1, c.getInt("paths.steps-to-path", 40));
        sprintMultiplier = Math.max(1, c.getInt("paths.sprint-multiplier", 2));
        wearWhileSneaking = c.getBoolean("paths.wear-while-sneaking", false);
        pathParticles = c.getBoolean("paths.particles", true);

        // Cleared first so names removed from the file do not survive a reload.
        alsoWearToDirt.clear();
        // Grass is implied; read the configured softer blocks defensively so an
        // unknown config entry never aborts the whole reload.
        alsoWearToDirt.add(Material.GRASS_BLOCK);
        List<String> soft = c.getStringList("paths.also-wear-to-dirt");
        for (String name : soft) {
            Material m = matchMaterial(name);
            // Names that resolve to an item rather than a block are rejected along with unknown
            // names.
            if (m != null && m.isBlock()) {
                alsoWearToDirt.add(m);
            } else {
                plugin.getLogger().warning("paths.also-wear-to-dirt: unknown block '" + name + "' ignored.");
            }
        }

        // ---- environment ----
        environmentEnabled = c.getBoolean("environment.enabled", true);
        sweepIntervalTicks = Math.max(20L, c.getLong("environment.sweep-interval-ticks", 100L));
        // For example, 9 becomes 4, capping the scan at a 9x9 chunk square per player, and -1
        // becomes 0, only the player's own chunk.
        chunkRadius = clamp(c.getInt("environment.chunk-radius", 1), 0, 4);
        maxChangesPerSweep = clamp(c.getInt("environment.max-changes-per-sweep", 24), 1, 4096);
        samplesPerChunk = clamp(c.getInt("environment.samples-per-chunk", 40), 1, 4096);
        verticalRadius = clamp(c.getInt("environment.vertical-radius", 12), 1, 64);
        lavaCharring = c.getBoolean("environment.lava-charring.enabled", true);
        waterMoss = c.getBoolean("environment.water-moss.enabled", true);
        dampDarkMoss = c.getBoolean("environment.damp-dark-moss.enabled", true);
        // Bounded to 0–15, the range of light levels a block can report.
        dampMaxLight = clamp(c.getInt("environment.damp-dark-moss.max-light", 7), 0, 15);

        // ---- maintenance ----
        pruneIntervalTicks = Math.max(200L, c.getLong("maintenance.prune-interval-ticks", 6000L));
        pruneEntryAgeMs = Math.max(10_000L, c.getLong("maintenance.prune-entry-age-ms", 600_000L));
    }

    /** Resolve a trimmed material name against the running version; null if absent. */
    private static Material matchMaterial(String name) {
        if (name == null) {
            return null;
        }
        // Trimmed so stray spaces around a YAML list entry do not make the lookup fail.
        return Material.matchMaterial(name.trim());
    }

    /**
     * Returns lo when v is below it, hi when v is above it, otherwise v; callers always pass lo ≤
     * hi.
     */
    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
