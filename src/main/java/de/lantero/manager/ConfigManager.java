/*
 * Reads and writes maintenance settings in the plugin's FileConfiguration, and every setter saves
 * to disk at once. Message getters prefer a non-empty config override, colorized with '&' codes.
 * Otherwise they fall back to the language manager's text. Whitelist entries are matched without
 * regard to case but stored with the casing they were given. The listeners and the timer call
 * these getters on every event or tick, so edits made through the setters take effect immediately.
 */
package de.lantero.manager;

import de.lantero.MaintenancePlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

    private final MaintenancePlugin plugin;
    /**
     * Replaced on every reload, because reloadConfig makes getConfig return a new object and the
     * old reference would go stale.
     */
    private FileConfiguration config;

    public ConfigManager(MaintenancePlugin plugin) {
        this.plugin = plugin;
        // Writes the bundled default config only when no config file exists yet, so the reload
        // below always has a file to read.
        plugin.saveDefaultConfig();
        reload();
    }

    public void reload() {
        plugin.reloadConfig();
        config = plugin.getConfig();
    }

    // ─── Maintenance State ────────────────────────────────────────────────────

    public boolean isMaintenanceEnabled() {
        return config.getBoolean("maintenance.enabled", false);
    }

    public void setMaintenanceEnabled(boolean enabled) {
        config.set("maintenance.enabled", enabled);
        plugin.saveConfig();
    }

    // ─── Messages ────────────────────────────────────────────────────────────

    public String getKickMessage() {
        // An empty override string means "not set" and leads to the language text.
        String override = config.getString("messages.kick-message", "");
        if (override != null && !override.isEmpty()) {
            // A literal backslash-n typed in the YAML becomes a real line break. For example,
            // "Back soon\nSorry" shows as two lines.
            return colorize(override.replace("\\n", "\n"));
        }
        // Language text gets the same newline conversion but is not passed through colorize here.
        return plugin.getLanguageManager().get("maintenance.kick-message").replace("\\n", "\n");
    }

    public void setKickMessage(String message) {
        config.set("messages.kick-message", message);
        plugin.saveConfig();
    }

    public String getMotd() {
        String line1Override = config.getString("messages.motd-line1", "");
        String line2Override = config.getString("messages.motd-line2", "");
        String line1 = (line1Override != null && !line1Override.isEmpty())
                ? colorize(line1Override)
                : plugin.getLanguageManager().get("maintenance.motd-line1");
        String line2 = (line2Override != null && !line2Override.isEmpty())
                ? colorize(line2Override)
                : plugin.getLanguageManager().get("maintenance.motd-line2");
        return line1 + "\n" + line2;
    }

    public void setMotdLine1(String line1) {
        config.set("messages.motd-line1", line1);
        plugin.saveConfig();
    }

    public void setMotdLine2(String line2) {
        config.set("messages.motd-line2", line2);
        plugin.saveConfig();
    }

    // ─── Whitelist ────────────────────────────────────────────────────────────

    public List<String> getWhitelist() {
        List<String> list = config.getStringList("maintenance.whitelist");
        // Bukkit's getStringList returns an empty list for a missing key. The null check only
        // guards against a null anyway.
        return list != null ? list : new ArrayList<>();
    }

    public boolean addToWhitelist(String playerName) {
        // Refuses case-insensitive duplicates, so adding "steve" when "Steve" is listed returns
        // false and saves nothing.
        if (isWhitelisted(playerName)) return false;
        List<String> whitelist = getWhitelist();
        whitelist.add(playerName);
        config.set("maintenance.whitelist", whitelist);
        plugin.saveConfig();
        return true;
    }

    public boolean removeFromWhitelist(String playerName) {
        List<String> whitelist = getWhitelist();
        // Removes every case-insensitive match. With "Steve" and "STEVE" both listed, removing
        // "steve" drops both.
        boolean removed = whitelist.removeIf(s -> s.equalsIgnoreCase(playerName));
        if (removed) {
            config.set("maintenance.whitelist", whitelist);
            // The file is saved only when something was actually removed.
            plugin.saveConfig();
        }
        return removed;
    }

    public boolean isWhitelisted(String playerName) {
        return getWhitelist().stream().anyMatch(s -> s.equalsIgnoreCase(playerName));
    }

    // ─── Server List Display ──────────────────────────────────────────────────

    /**
     * Max player slot count to show in the server list during maintenance.
     * A negative value keeps the original count unchanged.
     */
    public int getMotdMaxPlayers() {
        return config.getInt("maintenance.motd-max-players", 0);
    }

    // ─── Timer Announcements ─────────────────────────────────────────────────

    public List<Integer> getTimerAnnounceAt() {
        List<Integer> defaults = Arrays.asList(3600, 1800, 600, 300, 120, 60, 30, 10, 5, 4, 3, 2, 1);
        // getList keeps the raw YAML values, so entries can be of any type and are filtered below.
        List<?> raw = config.getList("maintenance.timer.announce-at");
        if (raw == null || raw.isEmpty()) return defaults;
        List<Integer> result = new ArrayList<>();
        for (Object o : raw) {
            if (o instanceof Integer) result.add((Integer) o);
            else if (o instanceof Number) result.add(((Number) o).intValue());
        }
        // A list with no numeric entries falls back to the defaults rather than announcing
        // nothing.
        return result.isEmpty() ? defaults : result;
    }

    public boolean isBroadcastOnActivate() {
        return config.getBoolean("maintenance.timer.broadcast-on-activate", true);
    }

    // ─── Utility ──────────────────────────────────────────────────────────────

    public String colorize(String text) {
        if (text == null) return "";
        // Every '&' is replaced, including ones not followed by a colour code. For example, "Tom &
        // Jerry" becomes "Tom § Jerry".
        return text.replace("&", "§");
    }

}
