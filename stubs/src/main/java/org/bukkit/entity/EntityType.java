// Stand-in of the Bukkit server API (stubs/, see README): not the real server.
package org.bukkit.entity;

public enum EntityType {
    FIREWORK
}
