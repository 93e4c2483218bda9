// Stand-in for the Bukkit API's Plugin.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {
    String getName();
    Logger getLogger();
    boolean isEnabled();
}
