// Stand-in for the Paper API: a scheduled task.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Unlike Paper's interface, this is a class with no isCancelled or getOwner.
 */
public class BukkitTask {
    private final int taskId;
    final JavaPlugin plugin;
    final Runnable runnable;
    final long period;
    long nextRun;

    BukkitTask(int taskId, JavaPlugin plugin, Runnable runnable, long nextRun, long period) {
        this.taskId = taskId;
        this.plugin = plugin;
        this.runnable = runnable;
        this.nextRun = nextRun;
        this.period = period;
    }

    public int getTaskId() {
        return taskId;
    }

    public void cancel() {
        Bukkit.getScheduler().cancelTask(taskId);
    }
}
