// Stand-in for the Bukkit API's BlockDispenseEvent: a dispenser about to dispense an item.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class BlockDispenseEvent extends Event implements Cancellable {

    private final Block block;
    private final ItemStack item;
    private boolean cancelled;

    public BlockDispenseEvent(Block block, ItemStack item) {
        this.block = block;
        this.item = item;
    }

    public Block getBlock() { return block; }
    public ItemStack getItem() { return item; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
