// Stand-in of the Bukkit server API (stubs/, see README): not the real server.
package org.bukkit.command;

/** The console: it prints what it is sent and holds every permission. Player overrides both. */
public class CommandSender {
    public void sendMessage(String message) {
        System.out.println(message);
    }

    public boolean hasPermission(String name) {
        return true;
    }
}
