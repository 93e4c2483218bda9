// Stand-in for the Bukkit API's BukkitRunnable: a task that schedules and cancels itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

    private BukkitTask task;

    /**
     * Unlike the API, scheduling twice does not throw; the newer task replaces the reference.
     */
    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        return task = Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period);
    }

    public BukkitTask runTaskLater(Plugin plugin, long delay) {
        return task = Bukkit.getScheduler().runTaskLater(plugin, this, delay);
    }

    public void cancel() {
        if (task == null) throw new IllegalStateException("Not scheduled yet");
        task.cancel();
    }
}
