// Stand-in for the Bukkit API's Chunk: a 16 by 16 column of the world; every chunk counts as loaded.
package org.bukkit;

import org.bukkit.block.BlockState;

public class Chunk {

    private final World world;
    private final int x;
    private final int z;

    public Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    /** The dispensers and signs that stand in this chunk. */
    public BlockState[] getTileEntities() {
        return world.getTileStates().stream()
            .filter(s -> s.getBlock().getX() >> 4 == x && s.getBlock().getZ() >> 4 == z)
            .toArray(BlockState[]::new);
    }
}
