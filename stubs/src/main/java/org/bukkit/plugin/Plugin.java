// Stand-in of the Bukkit server API (stubs/, see README): not the real server.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {
    Logger getLogger();

    PluginDescriptionFile getDescription();
}
