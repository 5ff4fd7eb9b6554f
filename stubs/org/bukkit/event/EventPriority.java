// Stand-in for the Bukkit API (see README).
package org.bukkit.event;

/** Handlers run in this order. */
public enum EventPriority {
    NORMAL, HIGH
}
