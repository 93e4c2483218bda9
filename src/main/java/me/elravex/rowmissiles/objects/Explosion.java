package me.elravex.rowmissiles.objects;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.elravex.rowmissiles.RowMissiles;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.scheduler.BukkitRunnable;

public class Explosion {

    //INSTANCE SPECIFIC FIELDS
    /**
     * The type of explosion
     */
    private final ExplosionType type;
    /**
     * The radius the explosion will affect in blocks
     */
    private final int radius;

    public Explosion(ExplosionType type, int radius) {
        this.type = type;
        this.radius = radius;
    }

    public void detonate(Location target) {
        World world = target.getWorld();
        if (world == null) return;

        switch (type) {
            case SINGLE -> centerBomb(target);
            case CLUSTER -> clusterBomb(target);
            case CARPET -> carpetBomb(target);
        }
    }

    private void centerBomb(Location target) {
        spawnTNT(target, radius, false);
    }

    private void clusterBomb(Location target) {

        World world = target.getWorld();
        if (world == null) return;

        Random random = new Random();

        //Spawn tnt at random spots in the radius
        for (int i = 0; i < radius / 3; i++) {
            // nextInt(origin, bound) needs radius of at least 2, or origin equals bound and it
            // throws; bound is exclusive.
            int x = (int) (target.getX() + random.nextInt(-radius / 2, radius / 2));
            int z = (int) (target.getZ() + random.nextInt(-radius / 2, radius / 2));
            int y = world.getHighestBlockYAt(x, z);

            // Cluster bomblets ignore radius for their own yield and always use 10.
            spawnTNT(new Location(world, x, y, z), 10, true);
        }
    }

    private void carpetBomb(Location target) {

        World world = target.getWorld();
        if (world == null) return;

        List<Location> drop = new ArrayList<>();

        //Add locations to the drop list
        for (int i = 0; i < radius / 3; i++) {
            int x = (int) target.getX();
            int z = (int) target.getZ() + (radius * i);

            for (int b = 0; b < radius / 3; b++) {
                int newX = x + (radius * b);
                // Each point takes its own column's height, so no bomb lands buried or floating.
                int y = world.getHighestBlockYAt(newX, z);

                drop.add(new Location(world, newX, y, z));
            }
        }

        //Drop those Tnt's with a 1 second delay
        for (int i = 0; i < drop.size(); i++) {

            Location loc = drop.get(i);
            // One bomb per second in grid order, so radius 30 gives 100 bombs over about 100
            // seconds.
            int delay = i * 20;
            new BukkitRunnable() {
                @Override
                public void run() {
                    spawnTNT(loc, radius / 5, true);
                }
            }.runTaskLater(RowMissiles.getInstance(), delay);
        }
    }

    private void spawnTNT(Location target, int power, boolean isIncendiary) {
        World world = target.getWorld();
        if (world == null) return;

        //Normalize the tnt so it doesnt look stupid sitting at the edge of a block
        Location spawnLoc = target.clone().add(.5, 0, .5);
        TNTPrimed tnt = world.spawn(spawnLoc, TNTPrimed.class);
        // A one-tick fuse makes the TNT explode almost immediately where spawned.
        tnt.setFuseTicks(1);
        tnt.setYield(power);
        tnt.setIsIncendiary(isIncendiary);
    }

    public ExplosionType getType() {
        return type;
    }

    /**
     * The explosion radius doubles as magnitude for nuke checks and effect strength.
     */
    public int getMagnitude() {
        return radius;
    }
}
