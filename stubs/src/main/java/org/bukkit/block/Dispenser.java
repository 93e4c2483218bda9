// Stand-in for the Bukkit API's Dispenser: a facing and a live 9-slot inventory.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Dispenser extends BlockState {

    private final Inventory inventory = new Inventory(9, "Dispenser");
    private BlockFace facing = BlockFace.NORTH;

    public Dispenser(Block block) {
        super(block);
    }

    public Inventory getInventory() { return inventory; }
    public BlockFace getFacing() { return facing; }
    /**
     * Bukkit keeps a dispenser's facing in its block data, not in its state.
     */
    public void setFacing(BlockFace facing) { this.facing = facing; }
}
