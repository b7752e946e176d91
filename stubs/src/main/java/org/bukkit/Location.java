// Stand-in of the Bukkit server API (stubs/, see README): not the real server.
package org.bukkit;

public record Location(World world, double x, double y, double z) {
    @Override
    public String toString() {
        return x + " " + y + " " + z;
    }
}
