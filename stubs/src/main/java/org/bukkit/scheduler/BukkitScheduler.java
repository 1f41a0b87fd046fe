/** Stand-in for the Minecraft server and its Bukkit API, written for this project. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs timers on the server's main thread, one tick() at a time. */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long now;

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask timer = new BukkitTask(task, now + Math.max(1, delay), Math.max(1, period));
        tasks.add(timer);
        return timer;
    }

    public List<BukkitTask> getPendingTasks() {
        tasks.removeIf(BukkitTask::isCancelled);
        return List.copyOf(tasks);
    }

    public void tick() {
        now++;
        for (BukkitTask timer : getPendingTasks()) {
            if (!timer.isCancelled() && timer.next <= now) {
                timer.next += timer.period;
                timer.task.run();
            }
        }
    }
}
