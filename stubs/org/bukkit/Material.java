// Stand-in for the Bukkit API (see README).
package org.bukkit;

public enum Material {
    RED_CONCRETE, GREEN_CONCRETE, EMERALD, PAPER, OAK_SIGN, CLOCK, COMPASS, GRAY_STAINED_GLASS_PANE
}
