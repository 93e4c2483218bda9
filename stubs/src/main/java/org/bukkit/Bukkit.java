// Stand-in for the Bukkit API's Bukkit: static access to the running stand-in Server.
package org.bukkit;

import java.util.Collection;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    static Server server;

    public static Server getServer() { return server; }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Logger getLogger() { return server.getLogger(); }
    public static boolean addRecipe(ShapedRecipe recipe) { return server.addRecipe(recipe); }

    public static Inventory createInventory(Object owner, int size, String title) {
        // The owner is ignored and any size is accepted; Bukkit rejects a size that is not a
        // multiple of 9.
        return new Inventory(size, title);
    }
}
