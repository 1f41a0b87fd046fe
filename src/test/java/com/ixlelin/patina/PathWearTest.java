/*
 * Checks trodden-path wear: alex walks between two grass blocks at y 64, and each move onto a
 * block credits it with steps until it turns to dirt and then to a dirt path. The walk and stats
 * helpers make the moves and read the step count under alex. Config rewrites change the
 * thresholds, the sneaking, sprinting and pruning rules, and which extra blocks wear. Step counts
 * outlive config reloads, which the sprint test relies on.
 */
package com.ixlelin.patina;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PathWearTest extends ServerTest {

    @BeforeEach
    void floor() {
        run("fill 0 64 0 1 64 0 GRASS_BLOCK", "join alex 0 65 0");
    }

    /** Walks alex onto x 1 and back to x 0, so each of the two ground blocks is credited once a round. */
    String walk(int rounds) {
        out.reset();
        for (int i = 0; i < rounds; i++) {
            server.console("move alex 1 65 0");
            server.console("move alex 0 65 0");
        }
        return out.toString();
    }

    String stats() {
        return run("as alex patina stats");
    }

    @Test
    void walkingWearsGrassToDirtToPath() {
        // The default steps-to-dirt is 25. After 24 rounds x 1 has 24 credits and is still grass;
        // the 25th round turns it to dirt and prints a smoke puff at the block's top centre, 1.5
        // 65.02 0.5.
        walk(24);
        assertEquals(Material.GRASS_BLOCK, type(1, 64, 0));
        assertTrue(walk(1).contains("* particle CAMPFIRE_COSY_SMOKE x0 at 1.5 65.02 0.5"));
        assertEquals(Material.DIRT, type(1, 64, 0));
        // 39 more rounds bring x 1 to 64 credits, still dirt; the next round makes 65 and a dirt
        // path.
        walk(39);
        assertEquals(Material.DIRT, type(1, 64, 0));
        walk(1);
        assertEquals(Material.DIRT_PATH, type(1, 64, 0));
    }

    @Test
    void statsReportsStepsUnderPlayer() {
        walk(3);
        run("move alex 1 65 0");
        // Three rounds give x 1 three credits and the extra move a fourth; stats reads the block
        // at 1 64 0 under alex.
        assertEquals("[alex] Block under you: GRASS_BLOCK (4 steps recorded)\n", stats());
    }

    @Test
    void clearNeedsAdminAndEmptiesMemory() {
        walk(2);
        assertEquals("[alex] You lack patina.admin.\n", run("as alex patina clear"));
        run("op alex");
        // Two rounds leave one entry for each of the two floor blocks; op makes hasPermission true
        // in the stub, so the same command now runs.
        assertEquals("[alex] Cleared 2 step entr(ies) from memory.\n", run("as alex patina clear"));
        assertTrue(run("patina info").contains("Tracked step entries: 0"));
    }

    @Test
    void pruneDropsIdleEntries() throws Exception {
        config("maintenance:\n  prune-interval-ticks: 200\n  prune-entry-age-ms: 10000\n");
        run("move alex 1 65 0");
        // Sleeping past the 10000 ms age makes the x 1 entry stale, while the x 0 entry made
        // afterwards stays fresh.
        Thread.sleep(10_100);
        run("move alex 0 65 0");
        // No ticks ran before this point, so the 200-tick prune timer first fires on the last
        // tick: at 199 both entries remain, and one tick later the stale one is gone.
        tick(199);
        assertTrue(run("patina info").contains("Tracked step entries: 2"));
        tick(1);
        assertTrue(run("patina info").contains("Tracked step entries: 1"));
    }

    @Test
    void sprintingCreditsMoreAndSneakingNone() throws Exception {
        run("sprint alex on", "move alex 1 65 0");
        assertTrue(stats().contains("(2 steps recorded)"));
        // Sprinting credited that step twice. Sneaking moves add nothing until wear-while-sneaking
        // is on; then the next visit to x 1 adds one, which makes 3.
        run("sprint alex off", "sneak alex on", "move alex 0 65 0", "move alex 1 65 0");
        assertTrue(stats().contains("(2 steps recorded)"));
        config("paths:\n  wear-while-sneaking: true\n");
        run("move alex 0 65 0", "move alex 1 65 0");
        assertTrue(stats().contains("(3 steps recorded)"));
    }

    @Test
    void solidBlockAbovePinsDirt() throws Exception {
        config("paths:\n  steps-to-dirt: 1\n  steps-to-path: 2\n  particles: false\n");
        run("setblock 1 65 0 STONE");
        // Stone stands in the space above x 1, so after three credits x 0 is a path but x 1 stops
        // at dirt; with particles off, walk prints nothing.
        assertEquals("", walk(3));
        assertEquals(Material.DIRT, type(1, 64, 0));
        assertEquals(Material.DIRT_PATH, type(0, 64, 0));
    }

    @Test
    void alsoWearToDirtBlocksWear() throws Exception {
        config("paths:\n  steps-to-dirt: 1\n  also-wear-to-dirt: [PODZOL]\n");
        // 2 64 0 is STONE, which is neither grass nor listed, so stepping on it changes nothing.
        run("setblock 1 64 0 PODZOL", "setblock 2 64 0 STONE", "move alex 1 65 0", "move alex 2 65 0");
        assertEquals(Material.DIRT, type(1, 64, 0));
        assertEquals(Material.STONE, type(2, 64, 0));
    }

    @Test
    void unloadedChunkIsNotWorn() throws Exception {
        config("paths:\n  steps-to-dirt: 1\n");
        // Alex starts in chunk 0, and the move event fires before alex is moved. Chunk 4 (x 64) is
        // four chunks from every player and not loaded, so x 64 stays grass. From there x 65, also
        // in chunk 4, is loaded and wears.
        run("fill 64 64 0 65 64 0 GRASS_BLOCK", "move alex 64 65 0", "move alex 65 65 0");
        assertEquals(Material.GRASS_BLOCK, type(64, 64, 0));
        assertEquals(Material.DIRT, type(65, 64, 0));
    }

    @Test
    void rejoiningCreditsLastBlockAgain() {
        // x 1 is alex's last block both before quitting and after rejoining, and a count of 2
        // shows that the second step onto it is credited.
        run("move alex 1 65 0", "quit alex", "join alex 0 65 0", "move alex 1 65 0");
        assertTrue(stats().contains("(2 steps recorded)"));
    }
}
