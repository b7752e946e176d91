// Stand-in of the Bukkit server API (stubs/, see README): not the real server.
package org.bukkit.command;

public abstract class Command {
}
