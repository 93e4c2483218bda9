/*
 * Turns a missile's effect kind and an integer magnitude into in-world consequences around a
 * target location: lightning, fire, block breaking, teleports, arrows, explosions, potion effects
 * and direct damage. applyEffect is the only public entry point, and it hands the same location
 * and magnitude to one private routine chosen by the enum. Every routine first takes the target's
 * world and returns if it is null. Most routines derive counts or radii from magnitude with
 * integer division, while the nuclear and antimatter routines use fixed counts and radii. One
 * static Random supplies the scatter offsets for all routines.
 */
package me.elravex.rowmissiles.effects;

import java.util.Collection;
import java.util.Random;

import me.elravex.rowmissiles.objects.MissileEffect;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class EffectHandler {

    /**
     * Shared by every routine; nextInt(origin, bound) draws from origin inclusive to bound
     * exclusive, so every scatter range below stops one short of its positive end.
     */
    private static final Random random = new Random();

    public static void applyEffect(MissileEffect effect, Location target, int magnitude) {
        // Null and NONE return before the switch, so the NONE case inside it is never reached.
        if (effect == null || effect == MissileEffect.NONE) return;

        switch (effect) {
            case LIGHTNING -> applyLightning(target, magnitude);
            case INCENDIARY -> applyIncendiary(target, magnitude);
            case MINING -> applyMining(target, magnitude);
            case TELEPORT -> applyTeleport(target, magnitude);
            case SHRAPNEL -> applyShrapnel(target, magnitude);
            case FRAGMENTATION -> applyFragmentation(target, magnitude);
            case CHEMICAL -> applyChemical(target, magnitude);
            case DEBILITATION -> applyDebilitation(target, magnitude);
            case ANVIL -> applyAnvil(target, magnitude);
            case ENDOTHERMIC -> applyEndothermic(target, magnitude);
            case EXOTHERMIC -> applyExothermic(target, magnitude);
            case HOMING -> applyHoming(target, magnitude);
            case NUCLEAR -> applyNuclear(target, magnitude);
            case ANTIMATTER -> applyAntimatter(target, magnitude);
            case NONE -> { }
        }
    }

    private static void applyLightning(Location target, int magnitude) {
        World world = target.getWorld();
        if (world == null) return;

        // One strike per 5 points of magnitude; e.g. magnitude 12 gives 2 strikes with offsets
        // -6..5 on each axis, and magnitude below 5 gives none.
        int strikes = magnitude / 5;
        for (int i = 0; i < strikes; i++) {
            int offsetX = random.nextInt(-magnitude / 2, magnitude / 2);
            int offsetZ = random.nextInt(-magnitude / 2, magnitude / 2);
            // Each strike uses the surface height of its offset column, not the target's own
            // height.
            int y = world.getHighestBlockYAt(target.getBlockX() + offsetX, target.getBlockZ() + offsetZ);

            world.strikeLightning(new Location(world, target.getBlockX() + offsetX, y, target.getBlockZ() + offsetZ));
        }
    }

    private static void applyIncendiary(Location target, int magnitude) {
        World world = target.getWorld();
        if (world == null) return;

        // This makes magnitude attempts, not magnitude fires: two draws can land on the same
        // column, and a column whose block above the top is not air is skipped.
        for (int i = 0; i < magnitude; i++) {
            int offsetX = random.nextInt(-magnitude / 2, magnitude / 2);
            int offsetZ = random.nextInt(-magnitude / 2, magnitude / 2);
            // The +1 picks the block just above the highest one, the spot where fire is placed.
            int y = world.getHighestBlockYAt(target.getBlockX() + offsetX, target.getBlockZ() + offsetZ) + 1;

            Block block = world.getBlockAt(target.getBlockX() + offsetX, y, target.getBlockZ() + offsetZ);
            if (block.getType() == Material.AIR) {
                block.setType(Material.FIRE);
            }
        }
    }

    private static void applyMining(Location target, int magnitude) {
        World world = target.getWorld();
        if (world == null) return;

        // Clears a box from -radius to radius-1 on x and z and from the target's Y upward for
        // magnitude/3 layers; e.g. magnitude 9 gives radius 4, an 8x8 footprint and 3 layers.
        int radius = magnitude / 2;
        for (int x = -radius; x < radius; x++) {
            for (int z = -radius; z < radius; z++) {
                for (int y = 0; y < magnitude / 3; y++) {
                    Block block = world.getBlockAt(target.getBlockX() + x, target.getBlockY() + y, target.getBlockZ() + z);
                    // Air is skipped and bedrock is kept; breakNaturally drops items as normal
                    // breaking does.
                    if (block.getType() != Material.AIR && block.getType() != Material.BEDROCK) {
                        block.breakNaturally();
                    }
                }
            }
        }
    }

    private static void applyTeleport(Location target, int magnitude) {
        World world = target.getWorld();
        if (world == null) return;

        // The box half-size equals magnitude on every axis, so magnitude 10 reaches 10 blocks from
        // the target along each axis.
        Collection<Entity> nearby = world.getNearbyEntities(target, magnitude, magnitude, magnitude);
        for (Entity entity : nearby) {
            // Only players are moved; each gets its own offset of -500..499 per axis and lands one
            // block above the surface there.
            if (entity instanceof Player player) {
                int offsetX = random.nextInt(-500, 500);
                int offsetZ = random.nextInt(-500, 500);
                int y = world.getHighestBlockYAt(target.getBlockX() + offsetX, target.getBlockZ() + offsetZ);

                player.teleport(new Location(world, target.getBlockX() + offsetX, y + 1, target.getBlockZ() + offsetZ));
            }
        }
    }

    private static void applyShrapnel(Location target, int magnitude) {
        World world = target.getWorld();
        if (world == null) return;

        // Two arrows per magnitude point, each launched from the target in a random horizontal
        // direction with an upward component of 0.5 and a horizontal length between 1 and 3.
        int projectiles = magnitude * 2;
        for (int i = 0; i < projectiles; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double speed = random.nextDouble() * 2 + 1;
            double vx = Math.cos(angle) * speed;
            double vz = Math.sin(angle) * speed;

            world.spawnArrow(target, new Vector(vx, 0.5, vz), 2.0f, 1.0f);
        }
    }

    private static void applyFragmentation(Location target, int magnitude) {
        World world = target.getWorld();
        if (world == null) return;

        // One explosion per 5 magnitude, scattered over offsets -magnitude..magnitude-1, twice the
        // span lightning uses; each has power 3 with fire and block breaking enabled.
        int fragments = magnitude / 5;
        for (int i = 0; i < fragments; i++) {
            int offsetX = random.nextInt(-magnitude, magnitude);
            int offsetZ = random.nextInt(-magnitude, magnitude);
            int y = world.getHighestBlockYAt(target.getBlockX() + offsetX, target.getBlockZ() + offsetZ);

            world.createExplosion(new Location(world, target.getBlockX() + offsetX, y, target.getBlockZ() + offsetZ), 3.0f, true, true);
        }
    }

    private static void applyChemical(Location target, int magnitude) {
        World world = target.getWorld();
        if (world == null) return;

        Collection<Entity> nearby = world.getNearbyEntities(target, magnitude, magnitude, magnitude);
        // Durations are in ticks and amplifiers are zero-based, so poison at 400 ticks and
        // amplifier 2 is level III for 20 seconds; the same three effect objects are applied to
        // each entity.
        PotionEffect poison = new PotionEffect(PotionEffectType.POISON, 400, 2);
        PotionEffect blindness = new PotionEffect(PotionEffectType.BLINDNESS, 200, 1);
        PotionEffect nausea = new PotionEffect(PotionEffectType.NAUSEA, 300, 1);

        for (Entity entity : nearby) {
            if (entity instanceof LivingEntity living) {
                living.addPotionEffect(poison);
                living.addPotionEffect(blindness);
                living.addPotionEffect(nausea);
            }
        }
    }

    private static void applyDebilitation(Location target, int magnitude) {
        World world = target.getWorld();
        if (world == null) return;

        Collection<Entity> nearby = world.getNearbyEntities(target, magnitude, magnitude, magnitude);
        // 600 ticks is 30 seconds and amplifier 3 is slowness IV; magnitude affects only the
        // search box, not these effects.
        PotionEffect slowness = new PotionEffect(PotionEffectType.SLOWNESS, 600, 3);
        PotionEffect weakness = new PotionEffect(PotionEffectType.WEAKNESS, 600, 2);
        PotionEffect miningFatigue = new PotionEffect(PotionEffectType.MINING_FATIGUE, 600, 2);

        for (Entity entity : nearby) {
            if (entity instanceof LivingEntity living) {
                living.addPotionEffect(slowness);
                living.addPotionEffect(weakness);
                living.addPotionEffect(miningFatigue);
            }
        }
    }

    private static void applyAnvil(Location target, int magnitude) {
        World world = target.getWorld();
        if (world == null) return;

        // One anvil per 3 magnitude, placed 30 blocks above the target's Y at a scattered column,
        // with a power-2 explosion set off one block beneath it.
        int anvils = magnitude / 3;
        for (int i = 0; i < anvils; i++) {
            int offsetX = random.nextInt(-magnitude / 2, magnitude / 2);
            int offsetZ = random.nextInt(-magnitude / 2, magnitude / 2);
            int y = target.getBlockY() + 30;

            Block anvil = world.getBlockAt(target.getBlockX() + offsetX, y, target.getBlockZ() + offsetZ);
            anvil.setType(Material.ANVIL);

            world.createExplosion(new Location(world, target.getBlockX() + offsetX, y - 1, target.getBlockZ() + offsetZ), 2.0f, true, true);
        }
    }

    private static void applyEndothermic(Location target, int magnitude) {
        World world = target.getWorld();
        if (world == null) return;

        // Visits every column of the square rather than random offsets; magnitude 6 gives radius
        // 3, x and z from -3 to 2, which is 36 columns.
        int radius = magnitude / 2;
        for (int x = -radius; x < radius; x++) {
            for (int z = -radius; z < radius; z++) {
                // y is one above the highest block, so the snow sits on top and "below" is the
                // surface block itself.
                int y = world.getHighestBlockYAt(target.getBlockX() + x, target.getBlockZ() + z) + 1;
                Block block = world.getBlockAt(target.getBlockX() + x, y, target.getBlockZ() + z);

                if (block.getType() == Material.AIR) {
                    block.setType(Material.POWDER_SNOW);
                }

                // Checked whether or not snow was placed, so water or lava at the surface becomes
                // blue ice either way.
                Block below = world.getBlockAt(target.getBlockX() + x, y - 1, target.getBlockZ() + z);
                if (below.getType() == Material.WATER || below.getType() == Material.LAVA) {
                    below.setType(Material.BLUE_ICE);
                }
            }
        }
    }

    private static void applyExothermic(Location target, int magnitude) {
        World world = target.getWorld();
        if (world == null) return;

        // Radius equals magnitude, twice the incendiary span, with three times as many attempts;
        // magnitude 5 gives 15 attempts at offsets -5..4.
        int radius = magnitude;
        for (int i = 0; i < magnitude * 3; i++) {
            int offsetX = random.nextInt(-radius, radius);
            int offsetZ = random.nextInt(-radius, radius);
            int y = world.getHighestBlockYAt(target.getBlockX() + offsetX, target.getBlockZ() + offsetZ) + 1;

            Block block = world.getBlockAt(target.getBlockX() + offsetX, y, target.getBlockZ() + offsetZ);
            if (block.getType() == Material.AIR) {
                block.setType(Material.FIRE);
            }
        }

        Collection<Entity> nearby = world.getNearbyEntities(target, radius, radius, radius);
        for (Entity entity : nearby) {
            if (entity instanceof LivingEntity living) {
                // Every living entity in the box burns for 400 ticks and takes a flat 10 damage
                // whatever the magnitude.
                living.setFireTicks(400);
                living.damage(10.0);
            }
        }
    }

    private static void applyHoming(Location target, int magnitude) {
        World world = target.getWorld();
        if (world == null) return;

        Player closest = null;
        double closestDist = Double.MAX_VALUE;

        // Only players in the target's world are searched; a player replaces the current pick only
        // when strictly nearer and under magnitude*3 blocks away (magnitude 10 means under 30), so
        // a tie keeps the earlier player.
        for (Player player : world.getPlayers()) {
            double dist = player.getLocation().distance(target);
            if (dist < closestDist && dist < magnitude * 3) {
                closestDist = dist;
                closest = player;
            }
        }

        // At most one player is hit; with nobody in range nothing happens.
        if (closest != null) {
            closest.damage(20.0);
            closest.setFireTicks(200);
        }
    }

    private static void applyNuclear(Location target, int magnitude) {
        World world = target.getWorld();
        if (world == null) return;

        // Magnitude is not used: one power-50 blast at the target, then 15 power-8 blasts on the
        // surface at offsets -30..29.
        world.createExplosion(target, 50.0f, true, true);

        for (int i = 0; i < 15; i++) {
            int offsetX = random.nextInt(-30, 30);
            int offsetZ = random.nextInt(-30, 30);
            int y = world.getHighestBlockYAt(target.getBlockX() + offsetX, target.getBlockZ() + offsetZ);

            world.createExplosion(new Location(world, target.getBlockX() + offsetX, y, target.getBlockZ() + offsetZ), 8.0f, true, true);
        }

        int effectRadius = 60;
        // Every living entity in the 60-block box takes 50 damage, burns for 400 ticks and
        // receives poison, weakness and nausea.
        Collection<Entity> nearby = world.getNearbyEntities(target, effectRadius, effectRadius, effectRadius);
        PotionEffect radiation = new PotionEffect(PotionEffectType.POISON, 600, 2);
        PotionEffect weakness = new PotionEffect(PotionEffectType.WEAKNESS, 600, 1);
        PotionEffect nausea = new PotionEffect(PotionEffectType.NAUSEA, 300, 1);

        for (Entity entity : nearby) {
            if (entity instanceof LivingEntity living) {
                living.damage(50.0);
                living.setFireTicks(400);
                living.addPotionEffect(radiation);
                living.addPotionEffect(weakness);
                living.addPotionEffect(nausea);
            }
        }
    }

    private static void applyAntimatter(Location target, int magnitude) {
        World world = target.getWorld();
        if (world == null) return;

        // Same pattern as nuclear at a larger fixed scale: a power-80 core and 25 power-12 blasts
        // at offsets -40..39, magnitude again unused.
        world.createExplosion(target, 80.0f, true, true);

        for (int i = 0; i < 25; i++) {
            int offsetX = random.nextInt(-40, 40);
            int offsetZ = random.nextInt(-40, 40);
            int y = world.getHighestBlockYAt(target.getBlockX() + offsetX, target.getBlockZ() + offsetZ);

            world.createExplosion(new Location(world, target.getBlockX() + offsetX, y, target.getBlockZ() + offsetZ), 12.0f, true, true);
        }

        Collection<Entity> nearby = world.getNearbyEntities(target, 80, 80, 80);
        // Every living entity within the 80-block box, players included, takes Double.MAX_VALUE
        // damage.
        for (Entity entity : nearby) {
            if (entity instanceof Player player) {
                player.damage(Double.MAX_VALUE);
            } else if (entity instanceof LivingEntity living) {
                living.damage(Double.MAX_VALUE);
            }
        }
    }
}
