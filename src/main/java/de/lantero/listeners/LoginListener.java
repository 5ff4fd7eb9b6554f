/*
 * Stops logins while the maintenance flag in the config is on. Players holding the bypass
 * permission, or whose name is on the maintenance whitelist, are let through. Everyone else is
 * refused with the kick message.
 */
package de.lantero.listeners;

import de.lantero.MaintenancePlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

/**
 * Blocks non-whitelisted players from logging in during maintenance.
 */
public class LoginListener implements Listener {

    private final MaintenancePlugin plugin;

    public LoginListener(MaintenancePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * HIGH priority runs this after LOW and NORMAL handlers, so handlers at HIGHEST or MONITOR can
     * still change the outcome.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerLogin(PlayerLoginEvent event) {
        if (!plugin.getConfigManager().isMaintenanceEnabled()) return;

        String name = event.getPlayer().getName();

        // The whitelist match ignores case, so a name stored as "Steve" admits "steve".
        if (plugin.getPermissionManager().hasBypassPermission(event.getPlayer()) ||
            plugin.getConfigManager().isWhitelisted(name)) {
            return;
        }

        event.disallow(PlayerLoginEvent.Result.KICK_OTHER,
                plugin.getConfigManager().getKickMessage());
    }
}
