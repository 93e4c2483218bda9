// Stand-in for the Bukkit API's InventoryView: an open menu above the player's inventory, with raw slots
// numbering the top first, then the player's inventory.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public class InventoryView {

    private final Player player;
    private final Inventory top;
    private final Inventory bottom;

    public InventoryView(Player player, Inventory top, Inventory bottom) {
        this.player = player;
        this.top = top;
        this.bottom = bottom;
    }

    public Player getPlayer() { return player; }
    public Inventory getTopInventory() { return top; }
    public String getTitle() { return top.getTitle(); }

    public ItemStack getItem(int rawSlot) {
        return rawSlot < top.getSize() ? top.getItem(rawSlot) : bottom.getItem(rawSlot - top.getSize());
    }

    public void setItem(int rawSlot, ItemStack item) {
        if (rawSlot < top.getSize()) top.setItem(rawSlot, item);
        else bottom.setItem(rawSlot - top.getSize(), item);
    }
}
