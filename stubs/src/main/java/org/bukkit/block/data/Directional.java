// Stand-in for the Bukkit API's Directional: block data with a facing.
package org.bukkit.block.data;

import org.bukkit.block.BlockFace;

public class Directional extends BlockData {

    private final BlockFace facing;

    public Directional(BlockFace facing) {
        this.facing = facing;
    }

    public BlockFace getFacing() { return facing; }
}
