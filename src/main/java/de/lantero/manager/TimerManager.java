/*
 * Runs a maintenance countdown as a repeating main-thread task that fires every 20 ticks. At each
 * configured second mark it broadcasts the remaining time. When the count reaches zero it turns
 * maintenance on, kicks players without bypass or whitelist, optionally broadcasts, and cancels
 * itself. remainingSeconds is shared between the task and getRemainingSeconds, and cancel resets
 * it to 0.
 */
package de.lantero.manager;

import de.lantero.MaintenancePlugin;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class TimerManager {

    private final MaintenancePlugin plugin;
    private BukkitTask task;
    private int remainingSeconds;

    public TimerManager(MaintenancePlugin plugin) {
        this.plugin = plugin;
    }

    public void startTimer(int seconds) {
        // Cancelling first guarantees only one countdown task exists at a time.
        cancel();
        remainingSeconds = seconds;

        // The zero delay makes the first tick immediate. For example, startTimer(3) announces 3, 2
        // and 1, then activates on the fourth tick.
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Using <= also means a start value of 0 or less activates on the very first tick.
            if (remainingSeconds <= 0) {
                plugin.getConfigManager().setMaintenanceEnabled(true);
                kickNonWhitelisted();
                if (plugin.getConfigManager().isBroadcastOnActivate()) {
                    Bukkit.broadcastMessage(plugin.getLanguageManager().prefixed("timer.activated"));
                }
                cancel();
                return;
            }

            // Reread every tick, so config changes apply to a running countdown.
            List<Integer> announceAt = plugin.getConfigManager().getTimerAnnounceAt();
            if (announceAt.contains(remainingSeconds)) {
                String timeStr = formatTime(remainingSeconds);
                Bukkit.broadcastMessage(plugin.getLanguageManager().prefixed("timer.announce", "time", timeStr));
            }

            // The count drops only after the announcement check, so the starting value itself can
            // be announced.
            remainingSeconds--;
        }, 0L, 20L);
    }

    public void cancel() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        remainingSeconds = 0;
    }

    public boolean isRunning() {
        // Turns false after activation, because cancel clears the task.
        return task != null;
    }

    public int getRemainingSeconds() {
        return remainingSeconds;
    }

    public void kickNonWhitelisted() {
        // The message is built once and shared for every kicked player. The skip rule matches the
        // login check.
        String kickMsg = plugin.getConfigManager().getKickMessage();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!plugin.getPermissionManager().hasBypassPermission(player) &&
                    !plugin.getConfigManager().isWhitelisted(player.getName())) {
                player.kickPlayer(kickMsg);
            }
        }
    }

    public static String formatTime(int seconds) {
        if (seconds >= 3600) {
            int h = seconds / 3600;
            int m = (seconds % 3600) / 60;
            // Leftover seconds are dropped above an hour. For example, 3725 gives "1h 2min", and
            // 3600 gives "1h".
            return h + "h" + (m > 0 ? " " + m + "min" : "");
        } else if (seconds >= 60) {
            int m = seconds / 60;
            int s = seconds % 60;
            // For example, 90 gives "1min 30s", and 120 gives "2min".
            return m + "min" + (s > 0 ? " " + s + "s" : "");
        } else {
            return seconds + "s";
        }
    }
}
