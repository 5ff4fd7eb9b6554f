// Stand-in for the Bukkit API (see README).
package org.bukkit.scheduler;

public class BukkitTask {

    final Runnable runnable;
    final long period;
    long nextTick;
    boolean cancelled;

    BukkitTask(Runnable runnable, long nextTick, long period) {
        this.runnable = runnable;
        this.nextTick = nextTick;
        this.period = period;
    }

    /** Also allowed from inside the running task. */
    public void cancel() {
        cancelled = true;
    }
}
