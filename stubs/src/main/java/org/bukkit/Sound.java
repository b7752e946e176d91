// Stand-in of the Bukkit server API (stubs/, see README): not the real server.
package org.bukkit;

public enum Sound {
    ENTITY_ENDERMAN_TELEPORT
}
