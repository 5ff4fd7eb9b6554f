/*
 * Builds a 27-slot chest menu that mirrors the current maintenance state and reacts to clicks on
 * it. open() reads the config, timer and language managers each time and builds a new inventory,
 * which is why every action that changes state calls open() again to refresh the view. The click
 * listener recognises the menu only by its title, compared with the current gui.title text. Only
 * the toggle, timer and reload slots act; the whitelist, kick-message and MOTD items only display
 * values.
 */
package de.lantero.gui;

import de.lantero.MaintenancePlugin;
import de.lantero.manager.LanguageManager;
import de.lantero.manager.TimerManager;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MaintenanceGUI implements Listener {

    private final MaintenancePlugin plugin;

    public MaintenanceGUI(MaintenancePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Slot indexes in a three-row grid of nine, so 11, 13 and 15 sit in the middle row and 21 and
     * 23 in the bottom row.
     */
    private static final int SLOT_TOGGLE    = 11;
    private static final int SLOT_WHITELIST = 13;
    private static final int SLOT_KICKMSG   = 15;
    private static final int SLOT_TIMER     = 21;
    private static final int SLOT_MOTD      = 23;
    private static final int SLOT_RELOAD    = 26;

    public void open(Player player) {
        LanguageManager lang = plugin.getLanguageManager();
        String title = lang.get("gui.title");
        // A null holder makes the title the only marker the click handler can use to tell this
        // menu apart from other inventories.
        Inventory inv = Bukkit.createInventory(null, 27, title);
        boolean enabled = plugin.getConfigManager().isMaintenanceEnabled();

        // The toggle item shows the current state: red concrete while maintenance is on and green
        // while it is off, each with its own text.
        if (enabled) {
            inv.setItem(SLOT_TOGGLE, createItem(Material.RED_CONCRETE,
                    lang.get("gui.toggle-on-name"), lang.getList("gui.toggle-on-lore")));
        } else {
            inv.setItem(SLOT_TOGGLE, createItem(Material.GREEN_CONCRETE,
                    lang.get("gui.toggle-off-name"), lang.getList("gui.toggle-off-lore")));
        }

        int wlCount = plugin.getConfigManager().getWhitelist().size();
        inv.setItem(SLOT_WHITELIST, createItem(Material.EMERALD,
                lang.get("gui.whitelist-name"),
                lang.getList("gui.whitelist-lore", "count", String.valueOf(wlCount))));

        // Line breaks are replaced with a grey bar so a multi-line message fits on one lore line.
        String kickMsg = plugin.getConfigManager().getKickMessage().replace("\n", " §8| ");
        inv.setItem(SLOT_KICKMSG, createItem(Material.PAPER,
                lang.get("gui.kickmsg-name"),
                lang.getList("gui.kickmsg-lore", "message", kickMsg)));

        String motd = plugin.getConfigManager().getMotd().replace("\n", " §8| ");
        inv.setItem(SLOT_MOTD, createItem(Material.OAK_SIGN,
                lang.get("gui.motd-name"),
                lang.getList("gui.motd-lore", "motd", motd)));

        if (plugin.getTimerManager().isRunning()) {
            String remaining = TimerManager.formatTime(plugin.getTimerManager().getRemainingSeconds());
            inv.setItem(SLOT_TIMER, createItem(Material.CLOCK,
                    lang.get("gui.timer-running-name"),
                    lang.getList("gui.timer-running-lore", "time", remaining)));
        } else {
            inv.setItem(SLOT_TIMER, createItem(Material.CLOCK,
                    lang.get("gui.timer-idle-name"),
                    lang.getList("gui.timer-idle-lore")));
        }

        inv.setItem(SLOT_RELOAD, createItem(Material.COMPASS,
                lang.get("gui.reload-name"), lang.getList("gui.reload-lore")));

        // Filling every slot left empty with the glass pane makes the border, and the click
        // handler ignores clicks on that pane type.
        ItemStack border = createItem(Material.GRAY_STAINED_GLASS_PANE, " ", null);
        for (int i = 0; i < 27; i++) {
            if (inv.getItem(i) == null) inv.setItem(i, border);
        }

        player.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        LanguageManager lang = plugin.getLanguageManager();
        // Matching uses the title as currently loaded, so a menu opened before a reload that
        // changes gui.title is no longer recognised.
        if (!event.getView().getTitle().equals(lang.get("gui.title"))) return;
        // Cancelling happens before the slot check, so no item can be moved while the menu is
        // open, including items in the player's own inventory.
        event.setCancelled(true);
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.GRAY_STAINED_GLASS_PANE) return;

        Player player = (Player) event.getWhoClicked();
        // Raw slots 0-26 belong to the menu; higher ones are the player's own inventory
        switch (event.getRawSlot()) {
            case SLOT_TOGGLE:  toggleMaintenance(player); break;
            case SLOT_RELOAD:
                plugin.getConfigManager().reload();
                plugin.getLanguageManager().load();
                player.sendMessage(lang.prefixed("general.reload"));
                // Reopening after reload rebuilds the menu with the new title and values.
                open(player);
                break;
            case SLOT_TIMER:
                if (plugin.getTimerManager().isRunning()) {
                    plugin.getTimerManager().cancel();
                    player.sendMessage(lang.prefixed("gui.timer-stopped"));
                    open(player);
                } else {
                    // A timer cannot be started from the menu; when none is running, the player
                    // only gets a hint message.
                    player.sendMessage(lang.prefixed("gui.timer-hint"));
                }
                break;
        }
    }

    /**
     * Flips the stored flag and kicks only when switching on, like the command's setMaintenance,
     * but sends no message to the clicker besides the broadcast.
     */
    private void toggleMaintenance(Player player) {
        LanguageManager lang = plugin.getLanguageManager();
        boolean current = plugin.getConfigManager().isMaintenanceEnabled();
        plugin.getConfigManager().setMaintenanceEnabled(!current);
        if (!current) {
            plugin.getTimerManager().kickNonWhitelisted();
            Bukkit.broadcastMessage(lang.prefixed("maintenance.enabled-broadcast"));
        } else {
            Bukkit.broadcastMessage(lang.prefixed("maintenance.disabled-broadcast"));
        }
        open(player);
    }

    /**
     * Name and lore are set only when item meta is available; a null lore leaves it unset, which
     * the border pane relies on.
     */
    private ItemStack createItem(Material mat, String name, List<String> lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            if (lore != null) meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }
}
