/*
 * Tests the missile shop through a player. It covers the listing and its lore, the confirm menu
 * opened by clicking slot 0, buying with slot 11 and declining with slot 15, and refusals for lack
 * of money and a full inventory. It also checks that clicks and drags are cancelled in both menus.
 * Money is set from the console and read back through the Economy registered with the server.
 */
package me.elravex.rowmissiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.elravex.rowmissiles.utility.Config;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ShopTest extends ServerTest {

    private Economy economy() {
        // Uses the same services lookup as EconomyManager.setup, so it returns the same provider.
        return server.getServicesManager().getRegistration(Economy.class).getProvider();
    }

    @Test
    void buysAMissileThroughTheShop() throws Exception {
        start(true);
        run("player Steve", "money Steve 100000", "cmd Steve /missiles");
        Player steve = server.getPlayer("Steve");
        assertEquals("\u00a74\u00a7lMissile Shop", steve.getOpenInventory().getTitle());
        ItemStack standard = steve.getOpenInventory().getItem(0);
        // Lore lines carry § colour codes: gray separators, price $1,000.00, range 500, blast
        // radius 5, speed 25, type single.
        assertEquals(List.of("\u00a77-------------------", "\u00a7aPrice: \u00a76$1,000.00", "\u00a77Range: \u00a7f500",
            "\u00a77Blast Radius: \u00a7f5", "\u00a77Speed: \u00a7f25", "\u00a77Type: \u00a7bsingle",
            "\u00a77-------------------", "\u00a7aClick to purchase"), standard.getItemMeta().getLore());
        assertTrue(steve.getOpenInventory().getItem(3).getItemMeta().getLore().contains("\u00a77Effect: \u00a7bLIGHTNING"));
        // substring(2) drops the two-character colour code in front of the name.
        assertEquals("Interceptor Missile", steve.getOpenInventory().getItem(18).getItemMeta().getDisplayName().substring(2));
        // The slot after the interceptor holds black glass filler.
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, steve.getOpenInventory().getItem(19).getType());

        run("click Steve 0");
        assertEquals("\u00a74\u00a7lConfirm Purchase", steve.getOpenInventory().getTitle());
        take();
        run("click Steve 11");
        // Confirming closes the menu, gives the missile and withdraws 1000 of 100000, leaving
        // 99000.
        assertTrue(take().contains("[chat Steve] Missiles | Purchased Standard Missile for $1,000.00"));
        assertNull(steve.getOpenInventory());
        assertTrue(steve.getInventory().containsAtLeast(Config.getMissile("standard_missile").getItem(), 1));
        assertEquals(99000, economy().getBalance(steve));
    }

    @Test
    void refusesWithoutMoneyOnNoAndWithAFullInventory() throws Exception {
        start(true);
        run("player Alex", "cmd Alex /missiles");
        Player alex = server.getPlayer("Alex");
        // Alex has no money, so the lore warns, and the click is refused while the shop stays
        // open.
        assertTrue(alex.getOpenInventory().getItem(0).getItemMeta().getLore().contains("\u00a7cInsufficient funds!"));
        take();
        run("click Alex 0");
        assertTrue(take().contains("[chat Alex] Missiles | You don't have enough money!"));
        assertTrue(alex.getOpenInventory().getTitle().contains("Missile Shop"));

        // The money goes while the confirmation is open.
        run("money Alex 1000", "click Alex 0");
        // The balance is drained after the confirm menu opened. The refusal on slot 11 shows the
        // money is checked again at confirm time, and the menu closes with nothing given.
        economy().withdrawPlayer(alex, 1000);
        take();
        run("click Alex 11");
        assertTrue(take().contains("You don't have enough money!"));
        assertNull(alex.getOpenInventory());
        assertNull(alex.getInventory().getItem(0));

        // NO closes without buying.
        run("money Alex 1000", "cmd Alex /missiles", "click Alex 0", "click Alex 15");
        // Declining leaves the inventory empty and the 1000 untouched.
        assertNull(alex.getOpenInventory());
        assertNull(alex.getInventory().getItem(0));
        assertEquals(1000, economy().getBalance(alex));

        // A full inventory refuses the purchase and keeps the money.
        for (int i = 0; i < 36; i++) alex.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
        // All 36 storage slots hold stone, so the purchase is refused and the 1000 stays.
        run("cmd Alex /missiles", "click Alex 0");
        take();
        run("click Alex 11");
        assertTrue(take().contains("[chat Alex] Missiles | Your inventory is full!"));
        assertEquals(1000, economy().getBalance(alex));
    }

    @Test
    void cancelsClicksAndDragsInBothMenus() throws Exception {
        start(true);
        run("player Steve", "money Steve 100000", "cmd Steve /missiles");
        Player steve = server.getPlayer("Steve");
        // A plain arrow of the player's own, clicked in the shop, is no missile and no error.
        steve.getInventory().setItem(0, new ItemStack(Material.ARROW));
        take();
        // Clicking the player's own arrow must log no "Could not pass" event error.
        run("click Steve 54");
        assertFalse(take().contains("Could not pass"));
        // Pass 0 is the shop. The slot 0 click at the end of the pass opens the confirm menu for
        // pass 1, where the click on slot 20 and the drag must be cancelled too.
        for (int menu = 0; menu < 2; menu++) {
            InventoryClickEvent click = new InventoryClickEvent(steve.getOpenInventory(), 20);
            InventoryDragEvent drag = new InventoryDragEvent(steve.getOpenInventory());
            server.getPluginManager().callEvent(click);
            server.getPluginManager().callEvent(drag);
            assertTrue(click.isCancelled());
            assertTrue(drag.isCancelled());
            run("click Steve 0");
        }
        // The cancelled confirm-menu click buys nothing.
        assertFalse(steve.getInventory().containsAtLeast(Config.getMissile("standard_missile").getItem(), 1));
    }
}
