/*
 * Models a ballistic missile type that flies a copy of itself along a curved arc from a dispenser
 * to a target and detonates there. launch announces the shot, optionally warns and sirens nearby
 * players, registers the flight in the static airborneList and hands off to shootMissile.
 * shootMissile builds the path with generateArc and moves a gravity-free primed TNT one arc point
 * per timer run; at the end it calls land, which detonates the Explosion, applies the effect,
 * shakes screens and announces the landing. airborneList is the shared flight state: the siren and
 * flight timers stop once their flight's entry is gone, and a flight removed before its end never
 * lands.
 */
package me.elravex.rowmissiles.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.elravex.rowmissiles.RowMissiles;
import me.elravex.rowmissiles.effects.EffectHandler;
import me.elravex.rowmissiles.utility.Calculations;
import me.elravex.rowmissiles.utility.Settings;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Dispenser;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Registered instances act as missile types; launch only puts fresh copies, never the registered
 * instance, into airborneList.
 */
public class Ballistic extends Missile {

    //INSTANCE SPECIFIC FIELDS
    //Speed in blocks/s
    private final int speed;
    /**
     * Detonated at the target on landing; its magnitude also decides isNuke and is passed to the
     * effect.
     */
    private final Explosion explosion;
    /**
     * May be null; getTrailColor then uses gray, and land hands it to EffectHandler unchanged.
     */
    private final MissileEffect effect;
    private final ShapedRecipe recipe;
    //STATIC FIELDS

    /**
     * List of all the registered missiles
     */
    public static final HashMap<Ballistic, ShapedRecipe> missileList = new HashMap<>();

    /**
     * List of all the airborne missiles
     */
    public static final HashMap<Ballistic, Location> airborneList = new HashMap<>();

    /**
     * Map of player cooldowns to their last launch time
     */
    public static final HashMap<String, Long> launchCooldowns = new HashMap<>();

    /**
     * Used both to register a type and, from launch, to copy one for each flight; the copy
     * receives the same object references.
     */
    public Ballistic(String key, ItemStack item, int range, int speed, Explosion explosion, MissileEffect effect, int price, boolean interceptor, ShapedRecipe recipe) {
        super(key, item, range, price, interceptor);
        this.speed = speed;
        this.explosion = explosion;
        this.effect = effect;
        this.recipe = recipe;
    }

    /**
     * A magnitude of 30 or more counts as a nuke: radius 30 triggers the warning, radius 29 does
     * not.
     */
    public boolean isNuke() {
        return explosion.getMagnitude() >= 30;
    }

    /**
     * Only the dispenser's location is used, as the arc's start. The nuke check runs on this
     * registered type, while siren and flight run on the copy so they track the copy's
     * airborneList entry.
     */
    public void launch(Location target, Dispenser dispenser, Block block) {

        //Empty the cauldron to signify it isn't loaded anymore
        block.setType(Material.CAULDRON);

        // Each launch flies its own copy of this missile, so two flights of one type keep their
        // own airborne entries and the first landing does not end the other.
        Ballistic flight = new Ballistic(key, item, range, speed, explosion, effect, price, interceptor, recipe);

        //Broadcast the launch
        for (Player p : Bukkit.getOnlinePlayers()) {
            broadcastLaunch(p, target);
        }

        // Nuke player warning
        if (isNuke() && Settings.nukeWarningEnabled()) {
            sendNukeWarning(target);
        }
        // Incoming missile siren
        if (Settings.sirenEnabled()) {
            // Started before the put below; this works because a Bukkit timer's first run comes on
            // a later tick, by which time the flight is in airborneList.
            flight.playSiren(target);
        }

        //Add it to the airborne list and shoot it
        airborneList.put(flight, target);
        // Must follow the put, since the flight timer ends as soon as its key is missing from
        // airborneList.
        flight.shootMissile(dispenser.getLocation(), target);
    }
    /**
     * The title fades in over 10 ticks, holds 60 and fades out over 20, with a low-pitched pling
     * for each warned player.
     */
    private void sendNukeWarning(Location target) {
        String title = Settings.nukeWarningTitle();
        String subtitle = Settings.nukeWarningSubtitle();

        for (Player p : target.getWorld().getPlayers()) {
            double dist = p.getLocation().distance(target);
            // Uses a fixed 800-block radius rather than a setting; only players in the target's
            // world are measured, since distance throws across worlds.
            if (dist <= 800) {
                p.sendTitle(title, subtitle, 10, 60, 20);
                p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1, 0.5f);
            }
        }
    }
    /**
     * Plays the configured sound once per second to players within radius of target, at most five
     * times: ticks reads 0, 20, 40, 60, 80 and the run that sees 100 cancels. It stops earlier
     * once the flight leaves airborneList, whether it landed or was removed.
     */
    private void playSiren(Location target) {
        int radius = Settings.sirenRadius();
        Sound sound = Settings.sirenSound();
        float volume = Settings.sirenVolume();
        float pitch = Settings.sirenPitch();

        new BukkitRunnable() {
            int ticks = 0;

            @Override
            public void run() {
                if (ticks >= 100 || !airborneList.containsKey(Ballistic.this)) {
                    this.cancel();
                    return;
                }

                World world = target.getWorld();
                if (world == null) {
                    this.cancel();
                    return;
                }

                for (Player p : world.getPlayers()) {
                    if (p.getLocation().distance(target) <= radius) {
                        p.playSound(p.getLocation(), sound, volume, pitch);
                    }
                }
                ticks += 20;
            }
        }.runTaskTimer(RowMissiles.getInstance(), 0L, 20L);
    }
    /**
     * Called only from the flight timer once the arc is used up, and always at target itself
     * rather than the last arc point, which can fall slightly short. Detonation comes first, then
     * the effect scaled by the same magnitude.
     */
    private void land(Location target) {

        //Detonate the missile
        explosion.detonate(target);

        //Apply the effect if applicable
        EffectHandler.applyEffect(effect, target, explosion.getMagnitude());

        // Screen shake for nearby players
        if (Settings.screenShakeEnabled()) {
            shakeScreen(target);
        }

        //Broadcast the landing
        for (Player p : Bukkit.getOnlinePlayers()) {
            broadcastLand(p, target);
        }
    }
    /**
     * Fakes a shake with intensity bursts per player in radius: each spawns one explosion particle
     * jittered up to 0.25 blocks on x and z and 0.15 on y around the player, plus a quiet
     * high-pitched blast. An intensity of 0 or less spawns nothing.
     */
    private void shakeScreen(Location target) {
        int radius = Settings.screenShakeRadius();
        int intensity = Settings.screenShakeIntensity();

        World world = target.getWorld();
        if (world == null) return;

        for (Player p : world.getPlayers()) {
            if (p.getLocation().distance(target) <= radius) {
                for (int i = 0; i < intensity; i++) {
                    double offsetX = (Math.random() - 0.5) * 0.5;
                    double offsetY = (Math.random() - 0.5) * 0.3;
                    double offsetZ = (Math.random() - 0.5) * 0.5;

                    world.spawnParticle(
                            Particle.EXPLOSION,
                            p.getLocation().add(offsetX, offsetY, offsetZ),
                            1, 0, 0, 0, 0
                    );

                    p.playSound(p.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 0.3f, 2);
                }
            }
        }
    }

    /**
     * Title with no fade-in, held 40 ticks, 10 ticks fade-out, naming the missile by its display
     * name.
     */
    public void sendInterceptNotification(Player player) {
        player.sendTitle(ChatColor.translateAlternateColorCodes('&', "&c&lMISSILE INTERCEPTED"),
                ChatColor.translateAlternateColorCodes('&', "&7Your " + getName() + " &7was shot down!"), 0, 40, 10);
        player.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_HURT, 1, 0.5f);
    }

    /**
     * time is whole blocks over speed, and timeAddon spreads it per arc point in whole ticks:
     * distance 2000, speed 10 and 400 points give time 200, then 200/400/20 = 0, so one point per
     * tick. Only 20 or more ticks of time per point slows the step; timeAddon sets both the
     * timer's delay and its period.
     */
    private void shootMissile(Location loc, Location target) {
        World world = loc.getWorld();
        if (world == null) return;

        int distance = Calculations.getDistance(loc, target);
        List<Location> arcPoints = generateArc(loc, target);

        int time = distance / speed;
        int timeAddon = time / Math.max(arcPoints.size(), 1) / 20;

        // Spawn the TNT
        TNTPrimed tntMissile = (TNTPrimed) world.spawnEntity(arcPoints.get(1), EntityType.TNT);
        tntMissile.setGravity(false);

        // Launch effect
        launchEffect(loc);

        // Computed once per flight from effect.
        Particle.DustOptions trailColor = getTrailColor();

        new BukkitRunnable() {
            int i = 0;

            @Override
            public void run() {

                //Check if it has reached its destination
                if (i + 1 >= arcPoints.size()) {
                    land(target);
                    tntMissile.remove();
                    airborneList.remove(Ballistic.this);
                    this.cancel();
                    return;
                }
                Location currentLocation = arcPoints.get(i + 1).clone();

                // Trail particles
                if (Settings.trailParticlesEnabled() && world != null) {
                    int density = Settings.trailDensity();
                    // The trail is drawn at the point being left, one step behind the TNT; smoke
                    // uses half the density, rounded down.
                    Location trailPoint = arcPoints.get(i);

                    world.spawnParticle(Particle.DUST, trailPoint, density,
                            0.1, 0.1, 0.1, 0, trailColor);

                    world.spawnParticle(Particle.SMOKE, trailPoint, density / 2,
                            0.05, 0.05, 0.05, 0.01);
                }

                //Effects below a threshold and above a threshold
                if (i < 30 || i > arcPoints.size() - 30) {
                    Location currentPoint = arcPoints.get(i);
                    world.spawnParticle(Particle.EXPLOSION, currentPoint, 1);
                    world.spawnParticle(Particle.LAVA, currentPoint, 3, 0.2, 0.2, 0.2, 0);
                }
                //Keep moving the explosive forward
                tntMissile.setFuseTicks(20 + timeAddon);
                tntMissile.teleport(currentLocation);

                i++;

                //Cancel if we detect it's been removed from the airborne list
                if (!airborneList.containsKey(Ballistic.this)) {
                    tntMissile.remove();
                    airborneList.remove(Ballistic.this);
                    this.cancel();
                }
            }
        }.runTaskTimer(RowMissiles.getInstance(), 1 + timeAddon, 1 + timeAddon);
    }
    /**
     * Null and NONE both fall to gray; every dust has size 1.
     */
    private Particle.DustOptions getTrailColor() {
        if (effect == null) return new Particle.DustOptions(Color.GRAY, 1);

        return switch (effect) {
            case LIGHTNING -> new Particle.DustOptions(Color.AQUA, 1);
            case INCENDIARY, EXOTHERMIC -> new Particle.DustOptions(Color.ORANGE, 1);
            case ENDOTHERMIC -> new Particle.DustOptions(Color.BLUE, 1);
            case MINING -> new Particle.DustOptions(Color.GREEN, 1);
            case TELEPORT, HOMING -> new Particle.DustOptions(Color.PURPLE, 1);
            case NUCLEAR -> new Particle.DustOptions(Color.YELLOW, 1);
            case ANTIMATTER -> new Particle.DustOptions(Color.RED, 1);
            case CHEMICAL, DEBILITATION -> new Particle.DustOptions(Color.LIME, 1);
            case SHRAPNEL, FRAGMENTATION, ANVIL -> new Particle.DustOptions(Color.WHITE, 1);
            default -> new Particle.DustOptions(Color.GRAY, 1);
        };
    }
    private List<Location> generateArc(Location start, Location target) {
        //Setup constants and active variables
        ArrayList<Location> arc = new ArrayList<>();
        World world = start.getWorld();
        if (world == null) return arc;
        double horizontalDistance = start.distance(target);

        //Generate the control points
        double midY = Math.max(start.getY(), target.getY()) + (horizontalDistance * .5);
        // Both inner control points sit only 10% of the way toward target, so at t = 0.5 the curve
        // is only about 16% across and the missile rises steeply before swinging over.
        Location midPoint = start.clone().add(target.clone().subtract(start).multiply(0.1));
        midPoint.setY(midY);

        // Raised by half of midY as an absolute height, e.g. 170 + 85 = 255; the curve stays below
        // this point.
        Location controlPoint = midPoint.clone().add(0, midY * 0.5, 0);

        //Local Constants
        double minSpacing = 0.5; // Minimum distance between points
        double maxSpacing = 1.7; // Maximum distance between points
        double spacing = minSpacing; // Initial spacing
        // Dividing spacing by the distance makes it roughly blocks of straight-line distance, not
        // arc length: at 200 blocks the first step is 0.5/200 = 0.0025. The loop stops once t
        // passes 1, so the last point may sit short of target.
        for (double t = 0; t <= 1.0; t += spacing / horizontalDistance) {
            //Standard 3rd degree bezier curve formula
            double x = Math.pow(1 - t, 3) * start.getX() +
                    3 * Math.pow(1 - t, 2) * t * midPoint.getX() +
                    3 * (1 - t) * Math.pow(t, 2) * controlPoint.getX() +
                    Math.pow(t, 3) * target.getX();

            double y = Math.pow(1 - t, 3) * start.getY() +
                    3 * Math.pow(1 - t, 2) * t * midPoint.getY() +
                    3 * (1 - t) * Math.pow(t, 2) * controlPoint.getY() +
                    Math.pow(t, 3) * target.getY();

            double z = Math.pow(1 - t, 3) * start.getZ() +
                    3 * Math.pow(1 - t, 2) * t * midPoint.getZ() +
                    3 * (1 - t) * Math.pow(t, 2) * controlPoint.getZ() +
                    Math.pow(t, 3) * target.getZ();
            arc.add(new Location(world, x, y, z));
            //Spacing grows from minSpacing to maxSpacing along the arc
            spacing = minSpacing + (maxSpacing - minSpacing) * Math.pow(t, 2);
        }
        return arc;
    }

    /**
     * Three bursts half a second apart, starting 10 ticks after launch: i reaches 1, 2, 3 and the
     * third run cancels.
     */
    protected void launchEffect(Location loc) {
        World world = loc.getWorld();
        if (world == null) return;

        new BukkitRunnable() {

            int i = 0;

            public void run() {
                world.spawnParticle(Particle.EXPLOSION, loc, 10, 3, 3, 3, 0);
                world.playSound(loc, Sound.ENTITY_TNT_PRIMED, 2, 0.5F);
                i++;
                if (i > 2) this.cancel();
            }
        }.runTaskTimer(RowMissiles.getInstance(), 10L, 10L);
    }

    public int getSpeed() {
        return speed;
    }

    public Explosion getExplosion() {
        return explosion;
    }

    public MissileEffect getEffect() {
        return effect;
    }

    public ShapedRecipe getRecipe() {
        return recipe;
    }
}
