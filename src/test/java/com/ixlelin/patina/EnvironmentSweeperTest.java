package com.ixlelin.patina;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Sweeps sample at random: with 4096 samples a chunk in a three-block band, a block is missed by
 * one sweep about once in 200, so five sweeps make a change certain.
 */
class EnvironmentSweeperTest extends ServerTest {

    /**
     * samples-per-chunk 4096 and vertical-radius 1 give the sampling odds that the class comment
     * works out, and sweep-interval-ticks 20 lets tick(100) run five timed sweeps.
     */
    static final String SWEEP = "environment:\n  samples-per-chunk: 4096\n  vertical-radius: 1\n"
            + "  sweep-interval-ticks: 20\n";

    @BeforeEach
    void player() throws Exception {
        run("join alex 8 65 8");
        config(SWEEP + "  max-changes-per-sweep: 4096\n");
    }

    /** Forces five sweeps and returns the block changes they report. */
    int sweep() {
        int changed = 0;
        // Five forced sweeps print five lines; the pattern takes N from each "Forced sweep applied
        // N block change(s)." line and adds them up, so a block changed once counts once even when
        // later sweeps find nothing new.
        Matcher m = Pattern.compile("applied (\\d+) block").matcher(run("patina sweep", "patina sweep",
                "patina sweep", "patina sweep", "patina sweep"));
        while (m.find()) {
            changed += Integer.parseInt(m.group(1));
        }
        return changed;
    }

    @Test
    void forcedSweepAgesBuildAndCounts() {
        run("setblock 2 65 2 LAVA", "setblock 3 65 2 STONE");
        // Exactly 1: the stone beside the lava turns to blackstone once, and no later sweep
        // changes it again or touches the lava.
        assertEquals(1, sweep());
        assertEquals(Material.BLACKSTONE, type(3, 65, 2));
        assertTrue(run("patina info").contains("Blocks changed by environment: 1"));
    }

    @Test
    void timedSweepRunsWithoutCommand() {
        run("setblock 2 65 2 LAVA", "setblock 3 65 2 STONE");
        // 100 ticks at an interval of 20 make five timed sweeps, the same number the forced tests
        // use.
        tick(100);
        assertEquals(Material.BLACKSTONE, type(3, 65, 2));
        assertTrue(run("patina info").contains("Blocks changed by environment: 1"));
    }

    @Test
    void stoneBesideLavaChars() {
        run("setblock 5 65 5 LAVA", "setblock 6 65 5 STONE", "setblock 4 65 5 COBBLESTONE",
                "setblock 5 64 5 DEEPSLATE", "setblock 6 65 6 STONE");
        sweep();
        assertEquals(Material.BLACKSTONE, type(6, 65, 5));
        // Cobblestone to the west and deepslate below char too, so the rule covers more than plain
        // stone and more than the lava's own layer.
        assertEquals(Material.BLACKSTONE, type(4, 65, 5));
        assertEquals(Material.BLACKSTONE, type(5, 64, 5));
        // 6 65 6 touches the lava only at a corner, with x and z both off by 1, so only blocks
        // that share a face with the lava char.
        assertEquals(Material.STONE, type(6, 65, 6));
    }

    @Test
    void dampStoneMossesOnlyInTheDark() throws Exception {
        // The stones at 6 70 5 and 4 70 5 roof the blocks below them, which gives those blocks
        // light 0 in the stub; 5 65 6 stays under open sky at light 15. All three blocks touch the
        // water.
        run("setblock 5 65 5 WATER", "setblock 6 65 5 COBBLESTONE", "setblock 6 70 5 STONE",
                "setblock 4 65 5 STONE_BRICKS", "setblock 4 70 5 STONE", "setblock 5 65 6 COBBLESTONE");
        sweep();
        assertEquals(Material.MOSSY_COBBLESTONE, type(6, 65, 5));
        assertEquals(Material.MOSSY_STONE_BRICKS, type(4, 65, 5));
        assertEquals(Material.COBBLESTONE, type(5, 65, 6));
        // With max-light raised to 15 the unroofed cobblestone also mosses, which shows that the
        // light limit, not the water, held it back.
        config(SWEEP + "  damp-dark-moss:\n    max-light: 15\n");
        sweep();
        assertEquals(Material.MOSSY_COBBLESTONE, type(5, 65, 6));
    }

    @Test
    void logsAndLeavesBesideWaterGrowMossCarpets() {
        run("setblock 5 64 5 WATER", "setblock 6 64 5 OAK_LOG", "setblock 4 64 5 OAK_LEAVES",
                "setblock 5 64 6 OAK_LOG", "setblock 5 65 6 STONE");
        sweep();
        assertEquals(Material.MOSS_CARPET, type(6, 65, 5));
        assertEquals(Material.MOSS_CARPET, type(4, 65, 5));
        // Each log or leaves block beside the water gets a moss carpet in the air above it; 5 65 6
        // is already stone, so the log under it gets no carpet and the stone stays.
        assertEquals(Material.STONE, type(5, 65, 6));
    }

    @Test
    void sweepKeepsToBudgetAndChunkRadius() throws Exception {
        config(SWEEP + "  max-changes-per-sweep: 3\n");
        run("fill 16 64 0 31 64 15 STONE", "fill 16 65 0 31 65 15 LAVA",
                "setblock 40 64 0 STONE", "setblock 40 65 0 LAVA");
        // Chunk 1 (x 16 to 31) holds 256 stones under lava, far more than the budget of 3, so one
        // forced sweep stops at exactly 3 changes.
        assertEquals("Forced sweep applied 3 block change(s).\n", run("patina sweep"));
        assertTrue(run("patina info").contains("Blocks changed by environment: 3"));
        // x 40 lies in chunk 2, two chunks from the player's chunk 0; the stub world counts that
        // chunk as loaded because it is within 3, yet five sweeps leave the block as stone.
        sweep();
        assertEquals(Material.STONE, type(40, 64, 0));
    }

    @Test
    void ruleSwitchedOffStopsThatRuleAlone() throws Exception {
        config(SWEEP + "  max-changes-per-sweep: 4096\n  lava-charring:\n    enabled: false\n");
        // The water and log pair at z 8 sits apart from the lava, so the still-enabled moss rule
        // can be checked on its own.
        run("setblock 5 65 5 LAVA", "setblock 6 65 5 STONE", "setblock 5 64 8 WATER", "setblock 6 64 8 OAK_LOG");
        sweep();
        assertEquals(Material.STONE, type(6, 65, 5));
        assertEquals(Material.MOSS_CARPET, type(6, 65, 8));
    }
}
