/*
 * Serves the texts of language.yml from the plugin's data folder, copying the bundled file there
 * when none exists yet. Each text goes through ConfigManager's colorize first, then placeholders
 * given as name/value pairs replace its {name} tokens. prefixed puts the coloured prefix text in
 * front, and calling load again rereads the file.
 */
package de.lantero.manager;

import de.lantero.MaintenancePlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class LanguageManager {

    private static final String FILE_NAME = "language.yml";

    private final MaintenancePlugin plugin;
    private FileConfiguration language;

    public LanguageManager(MaintenancePlugin plugin) {
        this.plugin = plugin;
        load();
    }

    public void load() {
        File file = new File(plugin.getDataFolder(), FILE_NAME);
        if (!file.exists()) plugin.saveResource(FILE_NAME, false);
        language = YamlConfiguration.loadConfiguration(file);
    }

    // ─── Texts ───────────────────────────────────────────────────────────────

    public String get(String key) {
        // A key with no text comes back as the key itself, coloured: get("kick") with no kick
        // entry gives "kick".
        return plugin.getConfigManager().colorize(language.getString(key, key));
    }

    /** The prefix and the text, each {name} replaced by the value given after its name. */
    public String prefixed(String key, String... placeholders) {
        return get("prefix") + replace(get(key), placeholders);
    }

    public List<String> getList(String key, String... placeholders) {
        List<String> lines = new ArrayList<>();
        for (String line : language.getStringList(key)) {
            lines.add(replace(plugin.getConfigManager().colorize(line), placeholders));
        }
        return lines;
    }

    private String replace(String text, String[] placeholders) {
        // Reads pairs: ("player", "Alex", "time") replaces {player} with Alex and skips the
        // unpaired "time", since i + 1 < 3 fails at i = 2.
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            text = text.replace("{" + placeholders[i] + "}", placeholders[i + 1]);
        }
        return text;
    }
}
