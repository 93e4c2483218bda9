// Stand-in for the Bukkit API's World: the flat world "world" (bedrock at -64, stone to 60, dirt to 63,
// grass at 64, air above), the blocks set over it, its tile states and its entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Dispenser;
import org.bukkit.block.Sign;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.util.Vector;

public class World {

    private final String name;
    private final Map<Long, Material> blocks = new HashMap<>();
    private final Map<Long, BlockState> states = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Random random = new Random();

    public World(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public boolean isChunkLoaded(int x, int z) { return true; }
    public Chunk getChunkAt(int x, int z) { return new Chunk(this, x, z); }
    public Collection<BlockState> getTileStates() { return states.values(); }
    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }

    public Material getType(int x, int y, int z) {
        Material type = blocks.get(key(x, y, z));
        if (type != null) return type;
        if (y < -64 || y > 64) return Material.AIR;
        return y == -64 ? Material.BEDROCK : y <= 60 ? Material.STONE : y < 64 ? Material.DIRT : Material.GRASS_BLOCK;
    }

    /** A new dispenser or sign gets its tile state; any other type drops the one that stood there. */
    public void setType(int x, int y, int z, Material type) {
        long key = key(x, y, z);
        if (getType(x, y, z) == type) return;
        blocks.put(key, type);
        states.remove(key);
        if (type == Material.DISPENSER) states.put(key, new Dispenser(getBlockAt(x, y, z)));
        if (type == Material.OAK_SIGN) states.put(key, new Sign(getBlockAt(x, y, z)));
    }

    public BlockState getState(int x, int y, int z) {
        BlockState state = states.get(key(x, y, z));
        return state != null ? state : new BlockState(getBlockAt(x, y, z));
    }

    public int getHighestBlockYAt(int x, int z) {
        for (int y = 319; y > -64; y--) {
            if (getType(x, y, z) != Material.AIR) return y;
        }
        return -64;
    }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player) players.add(player);
        }
        return players;
    }

    public void add(Entity entity) { entities.add(entity); }
    public void remove(Entity entity) { entities.remove(entity); }

    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = type == EntityType.TNT ? new TNTPrimed(location) : new Entity(type, location);
        entities.add(entity);
        return entity;
    }

    public <T extends Entity> T spawn(Location location, Class<T> type) {
        // Always spawns primed TNT whatever class is asked for, unlike Bukkit, which spawns the
        // requested class; a class TNTPrimed cannot be cast to throws ClassCastException.
        return type.cast(spawnEntity(location, EntityType.TNT));
    }

    public Entity spawnArrow(Location location, Vector direction, float speed, float spread) {
        // Direction, speed and spread are ignored, unlike Bukkit, which launches the arrow along
        // the direction at that speed.
        return spawnEntity(location, EntityType.ARROW);
    }

    public Entity strikeLightning(Location location) {
        Bukkit.getServer().print("[world] lightning at " + location);
        return spawnEntity(location, EntityType.LIGHTNING_BOLT);
    }

    /** Every non-bedrock block within power blocks becomes air (a third of the new floor burns with fire on), and living entities within power blocks are hurt. */
    public boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks) {
        // Far simpler than Bukkit: a sphere of radius power is cleared outright instead of by
        // blast resistance, no items drop, and it always returns true.
        Bukkit.getServer().print("[world] explosion at " + location + " power " + power);
        int r = (int) power;
        List<Block> cleared = new ArrayList<>();
        for (int dx = -r; dx <= r && breakBlocks; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    Block block = getBlockAt(location.getBlockX() + dx, location.getBlockY() + dy, location.getBlockZ() + dz);
                    if (dx * dx + dy * dy + dz * dz > power * power || block.getType() == Material.AIR || block.getType() == Material.BEDROCK
                        || block.getType() == Material.ANVIL) continue;
                    block.setType(Material.AIR);
                    cleared.add(block);
                }
            }
        }
        for (Block block : cleared) {
            if (setFire && block.getRelative(0, -1, 0).getType() != Material.AIR && random.nextInt(3) == 0) block.setType(Material.FIRE);
        }
        for (Entity entity : getNearbyEntities(location, power, power, power)) {
            double distance = entity.getLocation().distance(location);
            if (entity instanceof LivingEntity living && distance <= power) living.damage((1 - distance / power) * 2 * power + 1);
        }
        return true;
    }

    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>();
        for (Entity entity : entities) {
            Location l = entity.getLocation();
            if (Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y
                && Math.abs(l.getZ() - location.getZ()) <= z) nearby.add(entity);
        }
        return nearby;
    }

    public void spawnParticle(Particle particle, Location location, int count, Object... data) { }
    public void spawnParticle(Particle particle, double x, double y, double z, int count, Object... data) { }
    /**
     * Plays nothing, unlike Bukkit, which sends the sound to nearby players.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) { }

    public void tick() {
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity instanceof TNTPrimed tnt) tnt.tick();
        }
    }
}
