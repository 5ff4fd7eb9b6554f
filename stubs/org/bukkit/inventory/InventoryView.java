// Stand-in for the Bukkit API (see README).
package org.bukkit.inventory;

/** A menu as one player sees it open. */
public class InventoryView {

    private final Inventory top;

    public InventoryView(Inventory top) {
        this.top = top;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public String getTitle() {
        return top.getTitle();
    }
}
