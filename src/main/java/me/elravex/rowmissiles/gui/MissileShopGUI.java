/*
 * Builds a 54-slot chest view listing the configured offensive missiles and the interceptor,
 * showing price, stats and affordability for one viewer. open records the viewer first because
 * populateMissiles reads it for the balance check, then fills all slots with a background pane
 * before missile items overwrite the first slots. The click listener recognizes this view only by
 * its title text, so a changed title breaks purchasing. Each instance keeps just the last opened
 * inventory and viewer.
 */
package me.elravex.rowmissiles.gui;

import java.util.ArrayList;
import java.util.List;

import me.elravex.rowmissiles.RowMissiles;
import me.elravex.rowmissiles.economy.EconomyManager;
import me.elravex.rowmissiles.objects.Ballistic;
import me.elravex.rowmissiles.objects.MissileEffect;
import me.elravex.rowmissiles.utility.Config;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MissileShopGUI {

    private final RowMissiles plugin;
    /**
     * Both fields are overwritten on each open call and refer only to the most recent viewer.
     */
    private Inventory gui;
    private Player viewer;

    public MissileShopGUI(RowMissiles plugin) {
        this.plugin = plugin;
    }

    public void open(Player player) {
        this.viewer = player;
        gui = Bukkit.createInventory(null, 54,
            ChatColor.DARK_RED.toString() + ChatColor.BOLD + "Missile Shop");

        // The background goes first so the later setItem calls replace it in missile slots.
        fillBackground();
        populateMissiles();

        player.openInventory(gui);
    }

    private void fillBackground() {
        ItemStack background = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta bgMeta = background.getItemMeta();
        if (bgMeta != null) {
            // A single-space name keeps the filler pane's tooltip blank.
            bgMeta.setDisplayName(" ");
            background.setItemMeta(bgMeta);
        }

        for (int i = 0; i < 54; i++) {
            gui.setItem(i, background);
        }
    }

    private void populateMissiles() {
        List<Ballistic> missiles = Config.getOffensiveMissiles();
        EconomyManager econ = plugin.getEconomyManager();

        // Shows at most 45 missiles, in slots 0-44 in config order; further entries are not
        // listed.
        for (int i = 0; i < missiles.size() && i < 45; i++) {
            Ballistic missile = missiles.get(i);
            // Cloned so the shop lore goes on a copy and the configured item keeps no shop text.
            ItemStack display = missile.getItem().clone();
            ItemMeta meta = display.getItemMeta();
            if (meta != null) {
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "-------------------");
                lore.add(ChatColor.GREEN + "Price: " + ChatColor.GOLD + econ.format(missile.getPrice()));
                lore.add(ChatColor.GRAY + "Range: " + ChatColor.WHITE + missile.getRange());
                lore.add(ChatColor.GRAY + "Blast Radius: " + ChatColor.WHITE + missile.getExplosion().getMagnitude());
                lore.add(ChatColor.GRAY + "Speed: " + ChatColor.WHITE + missile.getSpeed());

                if (missile.getEffect() != MissileEffect.NONE) {
                    lore.add(ChatColor.GRAY + "Effect: " + ChatColor.AQUA + missile.getEffect().name());
                }

                lore.add(ChatColor.GRAY + "Type: " + ChatColor.AQUA + missile.getExplosion().getType().getName());
                lore.add(ChatColor.GRAY + "-------------------");

                // With the economy off every entry reads as purchasable; otherwise the line
                // reflects the viewer's balance when the shop was opened, not when clicked.
                if (econ.isEnabled() && !econ.hasEnough(viewer, missile.getPrice())) {
                    lore.add(ChatColor.RED + "Insufficient funds!");
                } else {
                    lore.add(ChatColor.GREEN + "Click to purchase");
                }

                meta.setLore(lore);
                display.setItemMeta(meta);
                gui.setItem(i, display);
            }
        }

        Ballistic interceptor = Config.getInterceptor();
        if (interceptor != null) {
            ItemStack interceptorDisplay = interceptor.getItem().clone();
            ItemMeta meta = interceptorDisplay.getItemMeta();
            if (meta != null) {
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "-------------------");
                lore.add(ChatColor.GREEN + "Price: " + ChatColor.GOLD + econ.format(interceptor.getPrice()));
                lore.add(ChatColor.GRAY + "Range: " + ChatColor.WHITE + interceptor.getRange());
                lore.add(ChatColor.GRAY + "Type: " + ChatColor.AQUA + "Interceptor");
                lore.add("" + ChatColor.GRAY);
                lore.add(ChatColor.YELLOW + "Destroys incoming missiles");
                lore.add(ChatColor.YELLOW + "within range!");
                lore.add(ChatColor.GRAY + "-------------------");
                lore.add(ChatColor.GREEN + "Click to purchase");

                meta.setLore(lore);
                interceptorDisplay.setItemMeta(meta);
                // The interceptor takes the first slot after the missiles, capped at 44; e.g. 3
                // missiles put it in slot 3, and from 44 missiles on it takes slot 44, replacing
                // the missile shown there.
                int interceptorSlot = Math.min(missiles.size(), 44);
                gui.setItem(interceptorSlot, interceptorDisplay);
            }
        }
    }
}
