/*
 * Changes the server-list entry while maintenance is on: the MOTD becomes the two maintenance
 * lines, and the slot count can optionally be replaced.
 */
package de.lantero.listeners;

import de.lantero.MaintenancePlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.ServerListPingEvent;

/**
 * Replaces the server ping/MOTD and player count when maintenance is active.
 */
public class PingListener implements Listener {

    private final MaintenancePlugin plugin;

    public PingListener(MaintenancePlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onServerPing(ServerListPingEvent event) {
        if (!plugin.getConfigManager().isMaintenanceEnabled()) return;

        // getMotd joins its two lines with a newline, so both show in the client's server list.
        event.setMotd(plugin.getConfigManager().getMotd());

        int maxPlayers = plugin.getConfigManager().getMotdMaxPlayers();
        // With no value configured the getter returns 0, so the list shows zero slots. Only a
        // negative value keeps the real count.
        if (maxPlayers >= 0) {
            event.setMaxPlayers(maxPlayers);
        }
    }
}
