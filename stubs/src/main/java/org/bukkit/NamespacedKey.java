// Stand-in for the Bukkit API's NamespacedKey: a plug-in's namespace and a key.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {

    private final String namespace;
    private final String key;

    public NamespacedKey(Plugin plugin, String key) {
        this.namespace = plugin.getName().toLowerCase(Locale.ROOT);
        // Bukkit also rejects invalid key characters, but this stub does not.
        this.key = key.toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
