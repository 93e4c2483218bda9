/*
 * Handles clicks and drags in the shop and confirmation views, recognizing both by title text. A
 * click on a shop item finds the matching configured missile, checks funds and opens a 27-slot
 * confirmation view, remembering the chosen missile per player in pendingPurchases. Slot 11 there
 * consumes that entry, rechecks funds, gives a copy of the item and only then withdraws the price;
 * slot 15 discards it. Clicks and drags in both views are cancelled so no item can be moved.
 */
package me.elravex.rowmissiles.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.elravex.rowmissiles.RowMissiles;
import me.elravex.rowmissiles.economy.EconomyManager;
import me.elravex.rowmissiles.objects.Ballistic;
import me.elravex.rowmissiles.objects.MissileEffect;
import me.elravex.rowmissiles.utility.Config;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ShopListener implements Listener {

    private final RowMissiles plugin;
    /**
     * The missile awaiting confirmation per player; a new openConfirm replaces any earlier entry,
     * and the yes and no slots remove it.
     */
    private final Map<Player, Ballistic> pendingPurchases = new HashMap<>();

    public ShopListener(RowMissiles plugin) {
        this.plugin = plugin;
    }

    public void openConfirm(Player player, Ballistic missile) {
        pendingPurchases.put(player, missile);

        Inventory confirm = Bukkit.createInventory(null, 27,
            ChatColor.DARK_RED.toString() + ChatColor.BOLD + "Confirm Purchase");

        ItemStack yes = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        ItemMeta yesMeta = yes.getItemMeta();
        if (yesMeta != null) {
            yesMeta.setDisplayName(ChatColor.GREEN.toString() + ChatColor.BOLD + "YES - BUY IT");
            List<String> yesLore = new ArrayList<>();
            yesLore.add(ChatColor.GRAY + "Buy " + missile.getName());
            yesLore.add(ChatColor.GRAY + "for " + ChatColor.GOLD + plugin.getEconomyManager().format(missile.getPrice()));
            yesMeta.setLore(yesLore);
            yes.setItemMeta(yesMeta);
        }

        ItemStack no = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta noMeta = no.getItemMeta();
        if (noMeta != null) {
            noMeta.setDisplayName(ChatColor.RED.toString() + ChatColor.BOLD + "NO - CANCEL");
            noMeta.setLore(List.of(ChatColor.GRAY + "Nevermind"));
            no.setItemMeta(noMeta);
        }

        ItemStack info = missile.getItem().clone();
        ItemMeta infoMeta = info.getItemMeta();
        if (infoMeta != null) {
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "-------------------");
            lore.add(ChatColor.GREEN + "Price: " + ChatColor.GOLD + plugin.getEconomyManager().format(missile.getPrice()));
            lore.add(ChatColor.GRAY + "Range: " + ChatColor.WHITE + missile.getRange());
            lore.add(ChatColor.GRAY + "Blast: " + ChatColor.WHITE + missile.getExplosion().getMagnitude());
            lore.add(ChatColor.GRAY + "Speed: " + ChatColor.WHITE + missile.getSpeed());

            if (missile.getEffect() != MissileEffect.NONE) {
                lore.add(ChatColor.GRAY + "Effect: " + ChatColor.AQUA + missile.getEffect().name());
            }

            lore.add(ChatColor.GRAY + "-------------------");
            lore.add(ChatColor.YELLOW + "Are you sure you want this?");
            infoMeta.setLore(lore);
            info.setItemMeta(infoMeta);
        }

        // Filler panes go in first so slots 11, 13 and 15 overwrite them; onConfirmClick relies on
        // 11 and 15 as the yes and no slots.
        for (int i = 0; i < 27; i++) {
            confirm.setItem(i, new ItemStack(Material.GRAY_STAINED_GLASS_PANE));
        }
        confirm.setItem(11, yes);
        confirm.setItem(15, no);
        confirm.setItem(13, info);

        player.openInventory(confirm);
    }

    @EventHandler
    public void onConfirmClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player)) return;
        // Matched by substring of the view title, so any view whose title contains this text is
        // handled as the confirmation view.
        if (!e.getView().getTitle().contains("Confirm Purchase")) return;

        // Cancelled before the slot check so nothing in the view, fillers and info item included,
        // can be taken.
        e.setCancelled(true);

        // Raw slots 0-26 are the top 27-slot view, so clicks in the player's own inventory below
        // never equal 11 or 15.
        int slot = e.getRawSlot();
        if (slot == 11) {
            // Removing the entry first means a second click on yes finds nothing and only closes
            // the view, so one confirmation yields at most one purchase.
            Ballistic missile = pendingPurchases.remove(player);
            if (missile == null) {
                player.closeInventory();
                return;
            }

            EconomyManager econ = plugin.getEconomyManager();

            // Funds are checked again because the balance may have changed since the shop click.
            if (econ.isEnabled() && !econ.hasEnough(player, missile.getPrice())) {
                player.sendMessage(plugin.getPrefix() + ChatColor.RED + "You don't have enough money!");
                player.closeInventory();
                return;
            }

            // A copy goes in before paying, so the configured item is left as it is and a full
            // inventory refuses the purchase instead of taking the money.
            if (!player.getInventory().addItem(missile.getItem().clone()).isEmpty()) {
                player.sendMessage(plugin.getPrefix() + ChatColor.RED + "Your inventory is full!");
                player.closeInventory();
                return;
            }

            // With the economy off the item is given without payment, though the message still
            // shows the formatted price.
            if (econ.isEnabled()) {
                econ.withdraw(player, missile.getPrice());
            }

            player.sendMessage(plugin.getPrefix() + ChatColor.GREEN + "Purchased " + missile.getName() + 
                ChatColor.GREEN + " for " + econ.format(missile.getPrice()));
            player.closeInventory();
        } else if (slot == 15) {
            pendingPurchases.remove(player);
            player.closeInventory();
        }
    }

    @EventHandler
    public void onShopClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player)) return;
        // Both click handlers receive every click; these title checks make each act on its own
        // view only.
        if (!e.getView().getTitle().contains("Missile Shop")) return;

        e.setCancelled(true);

        ItemStack clicked = e.getCurrentItem();
        // Empty slots and background panes do nothing.
        if (clicked == null || clicked.getType() == Material.BLACK_STAINED_GLASS_PANE) return;

        // Matching uses material and custom model data only, so the lore added for the shop does
        // not affect it; the first matching missile wins, and a clicked item without custom model
        // data matches none.
        for (Ballistic missile : Config.getMissileList()) {
            if (clicked.getType() == missile.getItem().getType() &&
                clicked.getItemMeta() != null && clicked.getItemMeta().hasCustomModelData() &&
                clicked.getItemMeta().getCustomModelData() == missile.getItem().getItemMeta().getCustomModelData()) {

                EconomyManager econ = plugin.getEconomyManager();

                // This check only stops the confirmation view from opening; payment is decided
                // again on confirm.
                if (econ.isEnabled() && !econ.hasEnough(player, missile.getPrice())) {
                    player.sendMessage(plugin.getPrefix() + ChatColor.RED + "You don't have enough money!");
                    return;
                }

                openConfirm(player, missile);
                return;
            }
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent e) {
        // Matches any title containing "Confirm", a broader test than the "Confirm Purchase" check
        // used for clicks.
        if (e.getView().getTitle().contains("Missile Shop") || e.getView().getTitle().contains("Confirm")) {
            e.setCancelled(true);
        }
    }
}
