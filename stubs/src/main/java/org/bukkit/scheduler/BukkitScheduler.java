// Stand-in for the Bukkit API's BukkitScheduler: tasks run on the server's thread when their tick comes;
// a delay under one tick waits for the next tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public long getCurrentTick() { return currentTick; }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 0);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(plugin, task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public void cancelTasks(Plugin plugin) {
        tasks.forEach(task -> { if (task.owner == plugin) task.cancel(); });
    }

    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.isCancelled() || task.nextRun > currentTick) continue;
            try {
                task.task.run();
            } catch (RuntimeException e) {
                Bukkit.getLogger().log(Level.WARNING, "Task of " + task.owner.getName() + " threw", e);
            }
            // A period of 0 runs the task once here, whereas the API treats a timer period of 0 as
            // every tick.
            if (task.period > 0) task.nextRun = currentTick + task.period;
            else task.cancel();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
