/*
 * Plugin entry point: onEnable creates the config, language, permission and timer managers in that
 * order, registers the login and ping listeners, and makes one command object both executor and
 * tab completer of maintenance. The listeners and the command receive the plugin, whose getters
 * expose the managers.
 */
package de.lantero;

import de.lantero.commands.MaintenanceCommand;
import de.lantero.listeners.LoginListener;
import de.lantero.listeners.PingListener;
import de.lantero.manager.ConfigManager;
import de.lantero.manager.LanguageManager;
import de.lantero.manager.PermissionManager;
import de.lantero.manager.TimerManager;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public class MaintenancePlugin extends JavaPlugin {

    private ConfigManager configManager;
    private LanguageManager languageManager;
    private PermissionManager permissionManager;
    private TimerManager timerManager;

    @Override
    public void onEnable() {
        // Must stay first: LanguageManager colours every text through getConfigManager(), which
        // returns null until this assignment has run.
        configManager = new ConfigManager(this);
        languageManager = new LanguageManager(this);
        permissionManager = new PermissionManager(this);
        timerManager = new TimerManager(this);

        Bukkit.getPluginManager().registerEvents(new LoginListener(this), this);
        Bukkit.getPluginManager().registerEvents(new PingListener(this), this);

        MaintenanceCommand command = new MaintenanceCommand(this);
        // Requires maintenance to be declared in plugin.yml, since getCommand returns null for a
        // name that was not declared.
        PluginCommand pluginCommand = getCommand("maintenance");
        pluginCommand.setExecutor(command);
        pluginCommand.setTabCompleter(command);
    }

    // ─── Managers ────────────────────────────────────────────────────────────

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public PermissionManager getPermissionManager() {
        return permissionManager;
    }

    public TimerManager getTimerManager() {
        return timerManager;
    }
}
