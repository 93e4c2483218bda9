/*
 * Checks each missile in flight against nearby interceptor sites and, when a free one is found,
 * rolls whether it shoots the missile down. A site is an upward-facing dispenser standing on any
 * cauldron and holding an interceptor missile item, found by scanning loaded chunks around the
 * missile's target. Each run first pairs missiles with sites, then resolves the pairs: effects,
 * chat messages, removal from the airborne map, and using up one interceptor item. A used site is
 * locked by its location in a cooldown map that is pruned at the end of every run.
 */
package me.elravex.rowmissiles.tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import me.elravex.rowmissiles.RowMissiles;
import me.elravex.rowmissiles.objects.Ballistic;
import me.elravex.rowmissiles.utility.Calculations;
import me.elravex.rowmissiles.utility.Settings;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Dispenser;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class InterceptorTask extends BukkitRunnable {

    private final RowMissiles plugin;
    /**
     * Site location to the wall-clock millisecond it was last used; a site with an entry here is
     * skipped when pairing.
     */
    private final Map<Location, Long> cooldowns = new HashMap<>();
    private final Random random = new Random();

    public InterceptorTask(RowMissiles plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        // Skips the chunk scan entirely when nothing is in flight.
        if (Ballistic.airborneList.isEmpty()) return;

        // The two lists run in parallel, so index i of each forms one pair. Removal from
        // airborneList happens only in the second loop, after this iteration ends, which avoids
        // changing the map while iterating over it.
        List<Ballistic> toIntercept = new ArrayList<>();
        List<Location> interceptorLocations = new ArrayList<>();

        for (Map.Entry<Ballistic, Location> entry : Ballistic.airborneList.entrySet()) {
            Ballistic airborneMissile = entry.getKey();
            Location target = entry.getValue();

            List<Location> nearbyInterceptors = findInterceptors(target, airborneMissile.getRange());

            // Takes the first site that is not cooling down, so each missile gets at most one
            // interceptor per run. The site is locked at once, which stops a second missile from
            // claiming it in the same run.
            for (Location interceptorLoc : nearbyInterceptors) {
                if (cooldowns.containsKey(interceptorLoc)) continue;

                toIntercept.add(airborneMissile);
                interceptorLocations.add(interceptorLoc);
                cooldowns.put(interceptorLoc, System.currentTimeMillis());
                break;
            }
        }

        for (int i = 0; i < toIntercept.size(); i++) {
            Ballistic missile = toIntercept.get(i);
            Location interceptorLoc = interceptorLocations.get(i);

            // A 90% chance of success. The site is locked and its item used up whether or not the
            // roll succeeds.
            boolean intercepted = random.nextDouble() < 0.9;

            if (intercepted) {
                Ballistic.airborneList.remove(missile);

                World world = interceptorLoc.getWorld();
                if (world != null) {
                    world.playSound(interceptorLoc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 2.0f, 0.5f);
                    world.playSound(interceptorLoc, Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 0.8f);

                    for (int j = 0; j < 30; j++) {
                        // Firework particles are spread 2 blocks either way horizontally and 0 to
                        // 6 blocks upward from the dispenser centre.
                        double px = interceptorLoc.getX() + (random.nextDouble() - 0.5) * 4;
                        double py = interceptorLoc.getY() + random.nextDouble() * 6;
                        double pz = interceptorLoc.getZ() + (random.nextDouble() - 0.5) * 4;
                        world.spawnParticle(Particle.FIREWORK, px, py, pz, 3, 0.1, 0.1, 0.1, 0.02);
                    }

                    for (int j = 0; j < 20; j++) {
                        double px = interceptorLoc.getX() + (random.nextDouble() - 0.5) * 3;
                        double py = interceptorLoc.getY() + random.nextDouble() * 4;
                        double pz = interceptorLoc.getZ() + (random.nextDouble() - 0.5) * 3;
                        world.spawnParticle(Particle.SMOKE, px, py, pz, 2, 0.05, 0.05, 0.05, 0.02);
                    }

                    world.spawnParticle(Particle.EXPLOSION, interceptorLoc.clone().add(0, 3, 0), 5, 1.0, 1.0, 1.0, 0.1);
                }

                for (Player p : Bukkit.getOnlinePlayers()) {
                    missile.broadcastIntercept(p, interceptorLoc);
                }

                // May be null when no online player's name matches, in which case no personal
                // notice is sent.
                Player launcher = findLauncher(missile);
                if (launcher != null && launcher.isOnline()) {
                    missile.sendInterceptNotification(launcher);
                }
            } else {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    p.sendMessage(plugin.getPrefix() + ChatColor.YELLOW + missile.getName() +
                            ChatColor.YELLOW + " evaded the interceptor!");
                }
            }

            consumeInterceptorMissile(interceptorLoc);
        }

        // Converts ticks to milliseconds at 50 ms per tick. With the default of 60 ticks, a site
        // unlocks once more than 3000 ms have passed since it fired.
        long cooldownMs = Settings.interceptorCooldownTicks() * 50L;
        cooldowns.entrySet().removeIf(e -> System.currentTimeMillis() - e.getValue() > cooldownMs);
    }

    /**
     * Returns the online player whose name exactly equals the missile's key (case-sensitive), or
     * null.
     */
    private Player findLauncher(Ballistic missile) {
        String key = missile.getKey();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getName().equals(key)) {
                return p;
            }
        }
        return null;
    }

    private List<Location> findInterceptors(Location center, int range) {
        List<Location> interceptors = new ArrayList<>();

        // The radius is counted in chunks, taken from the missile's range in blocks and capped at
        // 64. For example, range 500 gives 31, so a 63 by 63 chunk square is scanned; any range
        // below 16 gives 0, which scans only the target's own chunk.
        int searchRadius = Math.min(range / 16, 64);
        World world = center.getWorld();
        if (world == null) return interceptors;

        // Shifting right by 4 turns block coordinates into chunk coordinates and rounds negatives
        // down, so block -1 falls in chunk -1.
        int cx = center.getBlockX() >> 4;
        int cz = center.getBlockZ() >> 4;

        for (int dx = -searchRadius; dx <= searchRadius; dx++) {
            for (int dz = -searchRadius; dz <= searchRadius; dz++) {
                int chunkX = cx + dx;
                int chunkZ = cz + dz;

                // Unloaded chunks are skipped rather than loaded, so sites in them are never
                // found.
                if (!world.isChunkLoaded(chunkX, chunkZ)) continue;

                Chunk chunk = world.getChunkAt(chunkX, chunkZ);
                for (BlockState state : chunk.getTileEntities()) {
                    if (!(state instanceof Dispenser dispenser)) continue;

                    Block block = dispenser.getBlock();
                    BlockData data = block.getBlockData();
                    if (!(data instanceof Directional directional)) continue;
                    if (directional.getFacing() != BlockFace.UP) continue;

                    Block blockUnder = block.getRelative(BlockFace.DOWN);
                    if (!isCauldron(blockUnder.getType())) continue;

                    if (hasInterceptorMissile(dispenser)) {
                        // The block centre is used both for the distance check and as the site's
                        // key in the cooldown map.
                        Location dispLoc = block.getLocation().add(0.5, 0.5, 0.5);
                        double distance = Calculations.getDistance(center, dispLoc);
                        // On top of the chunk radius, a site must also lie within 800 by
                        // Calculations.getDistance.
                        if (distance <= 800) {
                            interceptors.add(dispLoc);
                        }
                    }
                }
            }
        }

        return interceptors;
    }

    /**
     * True if the dispenser holds at least one item matching any missile flagged as an
     * interceptor.
     */
    private boolean hasInterceptorMissile(Dispenser dispenser) {
        for (Ballistic m : Ballistic.missileList.keySet()) {
            if (m.isInterceptor() && dispenser.getInventory().containsAtLeast(m.getItem(), 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the block again because it may no longer be a dispenser by the time the pair is
     * resolved. Removes a copy of the first matching interceptor's item, so the template stored on
     * the missile is not passed to the inventory.
     */
    private void consumeInterceptorMissile(Location loc) {
        Block block = loc.getBlock();
        if (!(block.getState() instanceof Dispenser dispenser)) return;

        for (Ballistic m : Ballistic.missileList.keySet()) {
            if (m.isInterceptor() && dispenser.getInventory().containsAtLeast(m.getItem(), 1)) {
                dispenser.getInventory().removeItem(m.getItem().clone());
                return;
            }
        }
    }

    /**
     * Accepts empty, water, lava and powder snow cauldrons, so a filled cauldron also counts as a
     * base.
     */
    private boolean isCauldron(Material mat) {
        return mat == Material.CAULDRON || mat == Material.WATER_CAULDRON ||
               mat == Material.LAVA_CAULDRON || mat == Material.POWDER_SNOW_CAULDRON;
    }
}
