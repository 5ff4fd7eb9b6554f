/*
 * Answers permission questions for the rest of the plugin. It uses LuckPerms' cached permission
 * data when the LuckPerms service was found at construction, and Bukkit's own permission check
 * otherwise. Non-player senders always pass. The admin and bypass node names are read from the
 * plugin config on every call, so a reloaded config changes them without a restart. Any LuckPerms
 * lookup that finds no user, or that throws, drops back to the Bukkit check.
 */
package de.lantero.manager;

import de.lantero.MaintenancePlugin;

import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.user.User;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

public class PermissionManager {

    private final MaintenancePlugin plugin;
    private LuckPerms luckPerms;
    /**
     * Fixed at construction, so LuckPerms becoming available later is not picked up by this
     * instance.
     */
    private final boolean luckPermsAvailable;

    public PermissionManager(MaintenancePlugin plugin) {
        this.plugin = plugin;
        this.luckPermsAvailable = hookLuckPerms();
    }

    private boolean hookLuckPerms() {
        // The plugin must be installed and must also have registered its service. Either missing
        // leaves the Bukkit path in use.
        if (Bukkit.getPluginManager().getPlugin("LuckPerms") == null) {
            plugin.getLogger().info("LuckPerms not found – using Bukkit permissions.");
            return false;
        }
        RegisteredServiceProvider<LuckPerms> provider =
                Bukkit.getServicesManager().getRegistration(LuckPerms.class);
        if (provider == null) {
            plugin.getLogger().warning("LuckPerms service could not be loaded.");
            return false;
        }
        luckPerms = provider.getProvider();
        plugin.getLogger().info("LuckPerms connected successfully!");
        return true;
    }

    public boolean hasAdminPermission(CommandSender sender) {
        return hasPermission(sender, getAdminNode());
    }

    public boolean hasBypassPermission(CommandSender sender) {
        return hasPermission(sender, getBypassNode());
    }

    public boolean hasPermission(CommandSender sender, String permission) {
        // Console and other non-player senders get every permission, including admin and bypass.
        if (!(sender instanceof Player)) return true;
        Player player = (Player) sender;
        if (luckPermsAvailable && luckPerms != null) {
            return checkLuckPerms(player.getUniqueId(), permission);
        }
        return player.hasPermission(permission);
    }

    private boolean checkLuckPerms(UUID uuid, String permission) {
        try {
            User user = luckPerms.getUserManager().getUser(uuid);
            // getUser only returns users LuckPerms has loaded. Otherwise the online Bukkit player
            // is checked, and no online player means false.
            if (user == null) {
                // User not in LuckPerms cache – fall back to Bukkit
                Player player = Bukkit.getPlayer(uuid);
                return player != null && player.hasPermission(permission);
            }
            // asBoolean maps an undefined permission to false, so only an explicit grant passes.
            return user.getCachedData()
                    .getPermissionData()
                    .checkPermission(permission)
                    .asBoolean();
        } catch (Exception e) {
            // Any exception from the lookup is logged and answered with the same Bukkit fallback
            // instead of propagating.
            plugin.getLogger().warning("LuckPerms error while checking '" + permission + "': " + e.getMessage());
            Player player = Bukkit.getPlayer(uuid);
            return player != null && player.hasPermission(permission);
        }
    }

    public String getAdminNode() {
        // Read through plugin.getConfig, so the value follows the config that ConfigManager
        // reloads.
        return plugin.getConfig().getString("permissions.admin", "maintenance.admin");
    }

    public String getBypassNode() {
        return plugin.getConfig().getString("permissions.bypass", "maintenance.bypass");
    }

    public boolean isLuckPermsAvailable() {
        return luckPermsAvailable;
    }
}
