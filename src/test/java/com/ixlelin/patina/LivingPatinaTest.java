/*
 * Drives the plugin's lifecycle and its patina command from the console. Enabling writes a default
 * config.yml and logs which features are on, reload rereads the file, and stop disables the
 * plugin. Bad subcommands and bad config entries produce messages rather than failures.
 */
package com.ixlelin.patina;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class LivingPatinaTest extends ServerTest {

    @Test
    void enableWritesConfigAndInfoAnswers() throws Exception {
        // This reads out directly, before any run call resets it, so the enable line printed
        // during setup is still there.
        assertTrue(out.toString().contains("[LivingPatina] Living Patina enabled. Paths=on, Environment=on."));
        assertTrue(Files.readString(dir.resolve("plugins/LivingPatina/config.yml")).contains("steps-to-dirt: 25"));
        assertEquals("Living Patina 1.0.0\nTrodden paths: on\nEnvironmental aging: on\n"
                + "Tracked step entries: 0\nBlocks changed by environment: 0\n", run("patina"));
        // The console is not a Player, so stats has no block under it to read.
        assertEquals("Only a player can read the block under them.\n", run("patina stats"));
    }

    @Test
    void reloadPicksUpEditedConfig() throws Exception {
        assertEquals("Living Patina config reloaded.\n", config("environment:\n  enabled: false\n"));
        assertTrue(run("patina info").contains("Environmental aging: off"));
        assertEquals("Environmental aging is disabled in config.\n", run("patina sweep"));
    }

    @Test
    void disableCancelsTimers() {
        // Two tasks are pending after enable and still two after reload, so reload replaces its
        // timers instead of adding to them; stop leaves none.
        assertEquals(2, server.getScheduler().getPendingTasks().size());
        run("patina reload");
        assertEquals(2, server.getScheduler().getPendingTasks().size());
        assertTrue(run("stop").contains("Living Patina disabled. Step map cleared."));
        assertEquals(0, server.getScheduler().getPendingTasks().size());
    }

    @Test
    void unknownSubcommandAndConfigMaterial() throws Exception {
        assertEquals("Unknown subcommand. Try: info, stats, reload, sweep, clear.\n", run("patina bogus"));
        // STICK is a Material but not a block, and NOT_A_BLOCK matches no Material. Each gets its
        // own warning while PODZOL is kept, and the rest of the file still loads, as the
        // environment switch shows.
        String reload = config("paths:\n  also-wear-to-dirt: [STICK, NOT_A_BLOCK, PODZOL]\nenvironment:\n  enabled: false\n");
        assertTrue(reload.contains("[LivingPatina] WARNING: paths.also-wear-to-dirt: unknown block 'STICK' ignored."));
        assertTrue(reload.contains("unknown block 'NOT_A_BLOCK' ignored."));
        assertTrue(run("patina info").contains("Environmental aging: off"));
    }
}
