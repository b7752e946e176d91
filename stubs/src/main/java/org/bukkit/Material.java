// Stand-in of the Bukkit server API (stubs/, see README): not the real server.
package org.bukkit;

public enum Material {
    AIR, GRAY_STAINED_GLASS_PANE, FIREWORK_ROCKET, NOTE_BLOCK, ENDER_PEARL
}
