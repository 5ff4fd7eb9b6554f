// Stand-in for the Bukkit API (see README).
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

import standin.Server;

public class Player implements CommandSender {

    private final Server server;
    private final String name;
    private final Set<String> permissions;
    private InventoryView openInventory;

    public Player(Server server, String name, Set<String> permissions) {
        this.server = server;
        this.name = name;
        this.permissions = permissions;
    }

    public String getName() {
        return name;
    }

    /** Offline-mode id: the same name always gets the same id. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public boolean hasPermission(String permission) {
        // Only the names given at creation count in this stub; Bukkit also grants permissions
        // through operator status and declared defaults.
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    public void kickPlayer(String message) {
        server.kick(this, message);
    }

    public void openInventory(Inventory inventory) {
        openInventory = new InventoryView(inventory);
        server.show(inventory);
    }

    public InventoryView getOpenInventory() {
        return openInventory;
    }
}
