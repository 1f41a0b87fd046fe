/*
 * Entry point that wires the two aging systems to one shared PatinaConfig and runs the /patina
 * command. On enable it writes the default config if absent, builds the config, registers the
 * footstep listener, starts the ambient sweeper only when the environment is enabled, and
 * schedules a repeating prune of idle step entries. The same PatinaConfig instance is handed to
 * the listener and sweeper, so a reload that mutates it in place is seen by both. Disable and
 * reload cancel the timers before anything is rescheduled or cleared.
 */
package com.ixlelin.patina;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Living Patina — the world remembers, and slowly ages around its inhabitants.
 *
 * Two independent systems:
 *  - PathWearListener: footsteps wear grass into dirt and dirt into dirt paths.
 *  - EnvironmentSweeper: long ambient aging — stone mossing where damp and dark,
 *    logs gathering moss near water, and stone charring near lava.
 */
public final class LivingPatina extends JavaPlugin {

    private PatinaConfig patinaConfig;
    private PathWearListener pathWearListener;
    private EnvironmentSweeper environmentSweeper;
    private BukkitTask pruneTask;

    @Override
    public void onEnable() {
        // Must run before PatinaConfig is built, because its constructor immediately reads
        // getConfig().
        saveDefaultConfig();
        patinaConfig = new PatinaConfig(this);

        pathWearListener = new PathWearListener(this, patinaConfig);
        // Registered even when paths are disabled; the listener checks pathsEnabled on every move,
        // so a reload can toggle paths without re-registering.
        getServer().getPluginManager().registerEvents(pathWearListener, this);

        // When disabled, environmentSweeper stays null, which the info and sweep subcommands test
        // for.
        if (patinaConfig.environmentEnabled) {
            environmentSweeper = new EnvironmentSweeper(this, patinaConfig);
            environmentSweeper.start();
        }

        // Periodically drop step-history that has gone idle, so memory stays bounded. Uses the
        // same 200-tick floor as PatinaConfig applies to prune-interval-ticks.
        long pruneInterval = Math.max(200L, patinaConfig.pruneIntervalTicks);
        // The lambda reads pruneEntryAgeMs on every run, so a changed age applies at the next tick
        // even before the timer itself is rescheduled.
        pruneTask = getServer().getScheduler().runTaskTimer(this,
                () -> pathWearListener.prune(patinaConfig.pruneEntryAgeMs),
                pruneInterval, pruneInterval);

        getLogger().info("Living Patina enabled. Paths=" + (patinaConfig.pathsEnabled ? "on" : "off")
                + ", Environment=" + (patinaConfig.environmentEnabled ? "on" : "off") + ".");
    }

    @Override
    public void onDisable() {
        // Timers are cancelled first so no prune or sweep runs against the step map while it is
        // being cleared.
        if (pruneTask != null) {
            pruneTask.cancel();
            pruneTask = null;
        }
        if (environmentSweeper != null) {
            environmentSweeper.stop();
            environmentSweeper = null;
        }
        if (pathWearListener != null) {
            pathWearListener.clear();
        }
        getLogger().info("Living Patina disabled. Step map cleared.");
    }

    /** Re-read config and restart the environment sweeper and prune task to pick up changes. */
    public void reloadEverything() {
        // Re-reads config.yml from disk first; calling patinaConfig.reload() before this would
        // copy the old in-memory values.
        reloadConfig();
        patinaConfig.reload();

        // A fresh sweeper is built rather than restarted, so toggling the environment off and on
        // works; its totalChanges tally therefore restarts at zero after every reload.
        if (environmentSweeper != null) {
            environmentSweeper.stop();
            environmentSweeper = null;
        }
        if (patinaConfig.environmentEnabled) {
            environmentSweeper = new EnvironmentSweeper(this, patinaConfig);
            environmentSweeper.start();
        }

        // Without this cancel, each reload would stack another prune timer on top of the old one.
        if (pruneTask != null) {
            pruneTask.cancel();
        }
        long pruneInterval = Math.max(200L, patinaConfig.pruneIntervalTicks);
        pruneTask = getServer().getScheduler().runTaskTimer(this,
                () -> pathWearListener.prune(patinaConfig.pruneEntryAgeMs),
                pruneInterval, pruneInterval);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!command.getName().equalsIgnoreCase("patina")) {
            return false;
        }

        // No argument falls back to info; lowercasing makes subcommands case-insensitive.
        String sub = args.length == 0 ? "info" : args[0].toLowerCase();
        switch (sub) {
            case "reload":
                // Only reload, sweep and clear are gated by patina.admin; info and stats are open
                // to any sender.
                if (!sender.hasPermission("patina.admin")) {
                    sender.sendMessage(ChatColor.RED + "You lack patina.admin.");
                    return true;
                }
                reloadEverything();
                sender.sendMessage(ChatColor.GREEN + "Living Patina config reloaded.");
                return true;

            case "info":
                sender.sendMessage(ChatColor.GOLD + "Living Patina " + ChatColor.GRAY
                        + getDescription().getVersion());
                sender.sendMessage(ChatColor.GRAY + "Trodden paths: "
                        + (patinaConfig.pathsEnabled ? ChatColor.GREEN + "on" : ChatColor.RED + "off"));
                sender.sendMessage(ChatColor.GRAY + "Environmental aging: "
                        + (patinaConfig.environmentEnabled ? ChatColor.GREEN + "on" : ChatColor.RED + "off"));
                sender.sendMessage(ChatColor.GRAY + "Tracked step entries: "
                        + ChatColor.WHITE + pathWearListener.trackedEntries());
                sender.sendMessage(ChatColor.GRAY + "Blocks changed by environment: "
                        + ChatColor.WHITE + (environmentSweeper == null ? 0L : environmentSweeper.totalChanges()));
                return true;

            case "stats":
                if (!(sender instanceof Player)) {
                    sender.sendMessage(ChatColor.RED + "Only a player can read the block under them.");
                    return true;
                }
                Player p = (Player) sender;
                // Same block the footstep listener wears: the block one below the player's feet
                // block.
                Block below = p.getLocation().getBlock().getRelative(0, -1, 0);
                int steps = pathWearListener.stepsAt(below);
                sender.sendMessage(ChatColor.GOLD + "Block under you: " + ChatColor.WHITE + below.getType()
                        + ChatColor.GRAY + " (" + steps + " steps recorded)");
                return true;

            case "sweep":
                if (!sender.hasPermission("patina.admin")) {
                    sender.sendMessage(ChatColor.RED + "You lack patina.admin.");
                    return true;
                }
                if (environmentSweeper == null) {
                    sender.sendMessage(ChatColor.RED + "Environmental aging is disabled in config.");
                    return true;
                }
                // Runs a sweep immediately on the command's thread, under the same per-sweep
                // budget, and the changes count toward totalChanges.
                int changed = environmentSweeper.sweepOnce();
                sender.sendMessage(ChatColor.GREEN + "Forced sweep applied " + changed + " block change(s).");
                return true;

            case "clear":
                if (!sender.hasPermission("patina.admin")) {
                    sender.sendMessage(ChatColor.RED + "You lack patina.admin.");
                    return true;
                }
                // Captured before clearing so the message reports how many entries were dropped.
                int n = pathWearListener.trackedEntries();
                pathWearListener.clear();
                sender.sendMessage(ChatColor.GREEN + "Cleared " + n + " step entr(ies) from memory.");
                return true;

            default:
                sender.sendMessage(ChatColor.RED + "Unknown subcommand. Try: info, stats, reload, sweep, clear.");
                return true;
        }
    }
}
