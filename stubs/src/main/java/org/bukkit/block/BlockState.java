// Stand-in for the Bukkit API's BlockState: the state of a block; dispensers and signs keep theirs in the world.
package org.bukkit.block;

import org.bukkit.Location;

public class BlockState {

    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() { return block; }
    public Location getLocation() { return block.getLocation(); }
}
