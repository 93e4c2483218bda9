/*
 * Routes the /missiles command. A single "reload" argument, in any letter case, reloads the plugin
 * for senders holding rowmissiles.admin. Any other arguments get a usage line. No arguments opens
 * a new MissileShopGUI for a player sender. Every branch returns true, so Bukkit never prints the
 * plugin.yml usage text.
 */
package me.elravex.rowmissiles.commands;

import me.elravex.rowmissiles.RowMissiles;
import me.elravex.rowmissiles.gui.MissileShopGUI;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /missiles opens the shop for a player; /missiles reload reloads the config and missiles.
 */
public class MissileCommand implements CommandExecutor {

    private final RowMissiles plugin;

    public MissileCommand(RowMissiles plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The reload case is tested before the generic argument check, so "reload", "RELOAD" or
        // "Reload" is not answered with the usage line.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("rowmissiles.admin")) {
                sender.sendMessage(plugin.getPrefix() + ChatColor.RED + "You don't have permission to do that.");
                return true;
            }
            plugin.reloadPlugin();
            sender.sendMessage(plugin.getPrefix() + ChatColor.GREEN + "RowMissiles reloaded.");
            return true;
        }
        // Reached for two or more arguments, or one that isn't reload. For example, /missiles fire
        // prints "Usage: /missiles [reload]", built from the alias actually typed.
        if (args.length > 0) {
            sender.sendMessage(plugin.getPrefix() + ChatColor.RED + "Usage: /" + label + " [reload]");
            return true;
        }
        // Any non-player sender stops here, because the shop is an inventory opened on a Player.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getPrefix() + ChatColor.RED + "The missile shop is for players only.");
            return true;
        }
        // A fresh MissileShopGUI is built on every call; this class keeps nothing between opens.
        new MissileShopGUI(plugin).open(player);
        return true;
    }
}
