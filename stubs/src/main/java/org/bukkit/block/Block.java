// Stand-in for the Bukkit API's Block: one position of a stand-in World.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;

public class Block {

    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Material getType() { return world.getType(x, y, z); }
    public void setType(Material type) { world.setType(x, y, z, type); }
    public BlockState getState() { return world.getState(x, y, z); }
    public Block getRelative(int dx, int dy, int dz) { return world.getBlockAt(x + dx, y + dy, z + dz); }
    public Block getRelative(BlockFace face) { return getRelative(face.getModX(), face.getModY(), face.getModZ()); }

    /** A dispenser's data tells its facing. */
    public BlockData getBlockData() {
        return getState() instanceof Dispenser dispenser ? new Directional(dispenser.getFacing()) : new BlockData();
    }

    public boolean breakNaturally() {
        if (getType() == Material.AIR) return false;
        // No items drop, unlike Bukkit, where breakNaturally drops the block's items.
        setType(Material.AIR);
        return true;
    }
}
