// Stand-in for the Bukkit API's InventoryClickEvent: a click on a raw slot of an open view.
package org.bukkit.event.inventory;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {

    private final InventoryView view;
    private final int rawSlot;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int rawSlot) {
        this.view = view;
        this.rawSlot = rawSlot;
    }

    public LivingEntity getWhoClicked() { return view.getPlayer(); }
    public InventoryView getView() { return view; }
    public int getRawSlot() { return rawSlot; }
    /**
     * An outside click's negative slot throws here; Bukkit gives null.
     */
    public ItemStack getCurrentItem() { return view.getItem(rawSlot); }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
