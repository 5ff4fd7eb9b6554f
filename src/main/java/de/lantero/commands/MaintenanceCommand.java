/*
 * Handles the admin maintenance command and its tab completion, checking admin permission first in
 * both paths. onCommand dispatches on the first argument (case-insensitive) to small handlers that
 * read and write state through the plugin's config, timer and language managers. The menu object
 * is created once in the constructor and shared by every call. Text typed after setmsg and setmotd
 * is rejoined from the split arguments, and a typed backslash-n marks a line break. The command
 * always returns true, so the server never prints its own usage text; bad input gets the help or a
 * usage message instead.
 */
package de.lantero.commands;

import de.lantero.MaintenancePlugin;
import de.lantero.gui.MaintenanceGUI;
import de.lantero.manager.LanguageManager;
import de.lantero.manager.TimerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Serves as both executor and tab completer, so it must be registered for both roles on the same
 * command.
 */
public class MaintenanceCommand implements CommandExecutor, TabCompleter {

    private final MaintenancePlugin plugin;
    /**
     * One menu instance serves every player, because open() builds a fresh inventory each time it
     * is called.
     */
    private final MaintenanceGUI gui;

    public MaintenanceCommand(MaintenancePlugin plugin) {
        this.plugin = plugin;
        this.gui = new MaintenanceGUI(plugin);
        // Registering the menu as a listener here is what lets its click handler react; without
        // it, clicks in the menu would not be intercepted.
        Bukkit.getPluginManager().registerEvents(gui, plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        LanguageManager lang = plugin.getLanguageManager();

        // The permission check comes before any argument parsing, so unauthorised senders see only
        // the refusal, even for help or status.
        if (!plugin.getPermissionManager().hasAdminPermission(sender)) {
            sender.sendMessage(lang.prefixed("general.no-permission"));
            return true;
        }

        // With no arguments, a player gets the menu while the console, which cannot open
        // inventories, gets the help text.
        if (args.length == 0) {
            if (sender instanceof Player) {
                gui.open((Player) sender);
            } else {
                sendHelp(sender);
            }
            return true;
        }

        switch (args[0].toLowerCase()) {
            case "on":
            case "enable":
                setMaintenance(sender, true);
                break;

            case "off":
            case "disable":
                setMaintenance(sender, false);
                break;

            case "toggle":
                // Toggling reads the stored flag and passes its opposite, so the kick and
                // broadcast logic in setMaintenance is reused.
                setMaintenance(sender, !plugin.getConfigManager().isMaintenanceEnabled());
                break;

            case "status": {
                boolean on = plugin.getConfigManager().isMaintenanceEnabled();
                sender.sendMessage(lang.prefixed(on ? "maintenance.status-active" : "maintenance.status-inactive"));
                // The timer line is shown only while a countdown is active, so status prints two
                // or three lines.
                if (plugin.getTimerManager().isRunning()) {
                    sender.sendMessage(lang.prefixed("maintenance.status-timer", "time",
                            TimerManager.formatTime(
                                    plugin.getTimerManager().getRemainingSeconds())));
                }
                sender.sendMessage(lang.prefixed("maintenance.status-whitelist", "count",
                        String.valueOf(plugin.getConfigManager().getWhitelist().size())));
                break;
            }

            case "whitelist":
            case "wl":
                handleWhitelist(sender, args);
                break;

            case "setmsg":
                if (args.length < 2) {
                    sender.sendMessage(lang.prefixed("messages.usage-setmsg"));
                    return true;
                }
                // The Java literal "\\n" is the two typed characters backslash and n; for example,
                // "Back soon\nSorry" becomes a two-line kick message.
                plugin.getConfigManager().setKickMessage(joinArgs(args, 1).replace("\\n", "\n"));
                sender.sendMessage(lang.prefixed("messages.kick-set"));
                break;

            case "setmotd": {
                if (args.length < 2) {
                    sender.sendMessage(lang.prefixed("messages.usage-setmotd"));
                    return true;
                }
                String fullMotd = joinArgs(args, 1);
                if (fullMotd.contains("\\n")) {
                    String[] parts = fullMotd.split("\\\\n", 2);
                    plugin.getConfigManager().setMotdLine1(parts[0].trim());
                    plugin.getConfigManager().setMotdLine2(parts[1].trim());
                } else {
                    plugin.getConfigManager().setMotdLine1(fullMotd);
                    plugin.getConfigManager().setMotdLine2("");
                }
                sender.sendMessage(lang.prefixed("messages.motd-set"));
                break;
            }

            case "timer":
                handleTimer(sender, args);
                break;

            case "gui":
                if (!(sender instanceof Player)) {
                    sender.sendMessage(lang.prefixed("general.player-only"));
                    return true;
                }
                gui.open((Player) sender);
                break;

            case "reload":
                plugin.getConfigManager().reload();
                plugin.getLanguageManager().load();
                sender.sendMessage(lang.prefixed("general.reload"));
                break;

            default:
                sendHelp(sender);
        }
        return true;
    }

    /**
     * Shared by on, off and toggle; the new state is written before players are kicked, and only
     * enabling kicks anyone.
     */
    private void setMaintenance(CommandSender sender, boolean enable) {
        LanguageManager lang = plugin.getLanguageManager();
        plugin.getConfigManager().setMaintenanceEnabled(enable);
        if (enable) {
            plugin.getTimerManager().kickNonWhitelisted();
            Bukkit.broadcastMessage(lang.prefixed("maintenance.enabled-broadcast"));
            sender.sendMessage(lang.prefixed("maintenance.enabled-sender"));
        } else {
            Bukkit.broadcastMessage(lang.prefixed("maintenance.disabled-broadcast"));
            sender.sendMessage(lang.prefixed("maintenance.disabled-sender"));
        }
    }

    private void handleWhitelist(CommandSender sender, String[] args) {
        LanguageManager lang = plugin.getLanguageManager();
        if (args.length < 2) {
            sender.sendMessage(lang.prefixed("whitelist.usage"));
            return;
        }
        // args[1] picks the action and args[2] holds the player name, passed unchanged to the
        // config manager.
        switch (args[1].toLowerCase()) {
            case "add":
                if (args.length < 3) { sender.sendMessage(lang.prefixed("whitelist.player-required")); return; }
                // The add and remove calls return false when nothing changed, which picks the
                // already-added or not-on-list message instead of the success one.
                if (!plugin.getConfigManager().addToWhitelist(args[2])) {
                    sender.sendMessage(lang.prefixed("whitelist.already-added", "player", args[2])); return;
                }
                sender.sendMessage(lang.prefixed("whitelist.added", "player", args[2]));
                break;
            case "remove":
            case "rem":
                if (args.length < 3) { sender.sendMessage(lang.prefixed("whitelist.player-required")); return; }
                if (!plugin.getConfigManager().removeFromWhitelist(args[2])) {
                    sender.sendMessage(lang.prefixed("whitelist.not-on-list", "player", args[2])); return;
                }
                sender.sendMessage(lang.prefixed("whitelist.removed", "player", args[2]));
                break;
            case "list": {
                List<String> wl = plugin.getConfigManager().getWhitelist();
                if (wl.isEmpty()) { sender.sendMessage(lang.prefixed("whitelist.empty")); return; }
                sender.sendMessage(lang.prefixed("whitelist.list",
                        "count", String.valueOf(wl.size()),
                        "players", String.join("§7, §f", wl)));
                break;
            }
            default:
                sender.sendMessage(lang.prefixed("whitelist.usage"));
        }
    }

    private void handleTimer(CommandSender sender, String[] args) {
        LanguageManager lang = plugin.getLanguageManager();
        if (args.length < 2) {
            sender.sendMessage(lang.prefixed("timer.usage"));
            return;
        }
        // Stop and cancel are checked before parsing, because any other word would fall into the
        // number parsing below.
        if (args[1].equalsIgnoreCase("stop") || args[1].equalsIgnoreCase("cancel")) {
            if (!plugin.getTimerManager().isRunning()) {
                sender.sendMessage(lang.prefixed("timer.no-timer"));
                return;
            }
            plugin.getTimerManager().cancel();
            sender.sendMessage(lang.prefixed("timer.stopped"));
            return;
        }
        try {
            // parseInt rejects decimals, words and values beyond the int range; all of these reach
            // the invalid-number message.
            int secs = Integer.parseInt(args[1]);
            // Zero and negative counts are refused before a timer starts; "90" passes and is
            // reported through formatTime(90).
            if (secs <= 0) { sender.sendMessage(lang.prefixed("timer.positive-number")); return; }
            plugin.getTimerManager().startTimer(secs);
            sender.sendMessage(lang.prefixed("timer.started", "time",
                    TimerManager.formatTime(secs)));
        } catch (NumberFormatException e) {
            sender.sendMessage(lang.prefixed("timer.invalid-number"));
        }
    }

    /**
     * Only the prefix comes from the language file; the help lines are fixed English and the §m
     * runs draw struck-through divider bars.
     */
    private void sendHelp(CommandSender sender) {
        String pre = plugin.getLanguageManager().get("prefix");
        sender.sendMessage("§8§m          §r " + pre + "§bHelp §8§m          ");
        sender.sendMessage(" §e/mt on|off         §8» §7Toggle maintenance mode");
        sender.sendMessage(" §e/mt toggle         §8» §7Switch maintenance mode");
        sender.sendMessage(" §e/mt status         §8» §7Show current status");
        sender.sendMessage(" §e/mt whitelist      §8» §7Manage whitelist");
        sender.sendMessage(" §e/mt setmsg <text>  §8» §7Set kick message");
        sender.sendMessage(" §e/mt setmotd <text> §8» §7Set MOTD (\\n = line break)");
        sender.sendMessage(" §e/mt timer <sec>    §8» §7Start countdown");
        sender.sendMessage(" §e/mt gui            §8» §7Open GUI");
        sender.sendMessage(" §e/mt reload         §8» §7Reload config & language");
        sender.sendMessage("§8§m                                      ");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> results = new ArrayList<>();
        // Senders without admin permission get an empty list, so subcommand names are not revealed
        // to them.
        if (!plugin.getPermissionManager().hasAdminPermission(sender)) return results;
        if (args.length == 1) {
            // The wl alias is accepted at the second level but is not offered here at the first.
            results.addAll(Arrays.asList("on","off","toggle","status","whitelist","setmsg","setmotd","timer","gui","reload"));
        } else if (args.length == 2) {
            switch (args[0].toLowerCase()) {
                case "whitelist": case "wl":
                    results.addAll(Arrays.asList("add","remove","list")); break;
                case "timer":
                    // The numbers are preset second counts for the timer, followed by the stop
                    // keyword.
                    results.addAll(Arrays.asList("60","300","600","1800","3600","stop")); break;
            }
        } else if (args.length == 3
                && (args[0].equalsIgnoreCase("whitelist") || args[0].equalsIgnoreCase("wl"))
                && (args[1].equalsIgnoreCase("add") || args[1].equalsIgnoreCase("remove"))) {
            Bukkit.getOnlinePlayers().forEach(p -> results.add(p.getName()));
        }
        // Suggestions are filtered by a case-insensitive prefix match on the token being typed, so
        // "t" keeps toggle and timer.
        String input = args[args.length - 1].toLowerCase();
        results.removeIf(s -> !s.toLowerCase().startsWith(input));
        return results;
    }

    /**
     * Rejoins arguments from index "from" with single spaces, for example ["setmsg","Be","back"]
     * from 1 gives "Be back".
     */
    private String joinArgs(String[] args, int from) {
        return String.join(" ", Arrays.copyOfRange(args, from, args.length));
    }
}
