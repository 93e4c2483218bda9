/*
 * Runs whole launches through the server. Dispensers over cauldrons with aiming signs are powered
 * from the console, and the printed chat, sounds, titles and explosions are compared with what
 * each missile leaves. The tests also detonate explosion patterns and missile effects directly.
 * They check refusal messages and the launch cooldown, and that only the launched missile's own
 * item leaves the dispenser.
 */
package me.elravex.rowmissiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.elravex.rowmissiles.effects.EffectHandler;
import me.elravex.rowmissiles.objects.Explosion;
import me.elravex.rowmissiles.objects.ExplosionType;
import me.elravex.rowmissiles.objects.MissileEffect;
import me.elravex.rowmissiles.utility.Config;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Dispenser;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class LaunchTest extends ServerTest {

    @Test
    void launchesFromTheDispenserAndLands() throws Exception {
        start(true);
        run("player Steve 0 65 -5", "player Near 100 65 10", "player Far 100 65 400");
        // Two missiles are loaded and one is used, hence the amount 1 checked after a tick.
        Dispenser dispenser = launcher(0, 0, "100 0", "standard_missile", "standard_missile");
        // A second missile of the same type in flight at the same time lands too.
        launcher(0, 20, "150 20", "standard_missile");
        take();
        run("power 0 65 0", "power 0 65 20");
        String launch = take();
        // The launch message reaches Far, 400 blocks off, but no title appears, since a standard
        // missile is no nuke.
        assertTrue(launch.contains("[chat Far] Missiles | Standard Missile launched at x:100 z:0"), launch);
        assertFalse(launch.contains("[title"));
        assertEquals(Material.CAULDRON, server.getWorld().getType(0, 64, 0));
        // One tick later the siren reaches Steve, 5 blocks from the launcher, but not Far. The
        // spent item is also checked after this tick.
        server.tick(1);
        String siren = take();
        assertTrue(siren.contains("[sound Steve] ENTITY_ENDER_DRAGON_GROWL"), siren);
        assertFalse(siren.contains("[sound Far] ENTITY_ENDER_DRAGON_GROWL"));
        assertEquals(1, dispenser.getInventory().getItem(0).getAmount());

        // 300 ticks cover both flights, 100 blocks and about 150 blocks.
        server.tick(300);
        String landing = take();
        assertTrue(landing.contains("[chat Steve] Missiles | Standard Missile landed at x:100 y:64 z:0"), landing);
        assertTrue(landing.contains("[world] explosion at 100 64 0 power 5.0"));
        assertTrue(landing.contains("[world] explosion at 150 64 20 power 5.0"), landing);
        // Near, at 100 65 10, ten blocks from the impact, hears five explosion sounds; Far hears
        // none.
        assertEquals(5, count(landing, "[sound Near] ENTITY_GENERIC_EXPLODE"));
        assertFalse(landing.contains("[sound Far] ENTITY_GENERIC_EXPLODE"));
        // The landing block at 100 64 0 is blown away and no primed TNT entity remains.
        assertEquals(Material.AIR, server.getWorld().getType(100, 64, 0));
        assertTrue(server.getWorld().getEntities().stream().noneMatch(e -> e.getType() == EntityType.TNT));
    }

    @Test
    void warnsOfANukeWithin800Blocks() throws Exception {
        start(true);
        run("player Steve 0 65 -5", "player Far 200 65 900");
        // Far stands 900 blocks from the target at 200 0 and even farther from the launcher,
        // outside the 800 block warning.
        launcher(0, 0, "200 0", "nuclear_missile");
        take();
        run("power 0 65 0");
        String launch = take();
        assertTrue(launch.contains("[title Steve] NUKE INCOMING | Take cover!"), launch);
        assertFalse(launch.contains("[title Far]"));
    }

    @Test
    void detonatesEachPattern() throws Exception {
        start(true);
        World world = server.getWorld();
        // A carpet bomb lands on its own column's surface, not the row's first.
        run("setblock 415 70 0 stone");
        new Explosion(ExplosionType.SINGLE, 5).detonate(new Location(world, 0, 64, 0));
        new Explosion(ExplosionType.CLUSTER, 12).detonate(new Location(world, 200, 64, 0));
        new Explosion(ExplosionType.CARPET, 15).detonate(new Location(world, 400, 64, 0));
        take();
        // Within two ticks there are three results. The single blast gives one power 5.0. The
        // cluster of magnitude 12 gives four power 10.0 blasts. The carpet gives its first power
        // 3.0 bomb at its origin.
        server.tick(2);
        String first = take();
        assertEquals(1, count(first, "power 5.0"));
        assertTrue(first.contains("explosion at 0 64 0 power 5.0"));
        assertEquals(4, count(first, "power 10.0"));
        assertEquals(1, count(first, "explosion at 400 64 0 power 3.0"));
        // The carpet drops the other 24 of its 5 by 5 grid, 15 blocks apart, one a second.
        server.tick(24 * 20);
        String later = take();
        assertEquals(24, count(later, "power 3.0"));
        assertTrue(later.contains("explosion at 460 64 60 power 3.0"));
        assertTrue(later.contains("explosion at 415 70 0 power 3.0"), later);
        // Fire is counted around the cluster at 200 0, up to the surface at y 64.
        run("count fire 180 0 -20 220 64 20");
        assertNotEquals("0 FIRE", take().strip());
    }

    @Test
    void effectsLeaveWhatTheyCompute() throws Exception {
        start(true);
        World world = server.getWorld();
        run("player Victim 1000 65 2", "player Runner 2000 65 2", "setblock 400 64 0 water");
        // The endothermic effect is centred on a water block. The counts below expect a 12 by 12
        // square of powder snow at y 65 (394..405), with the water itself turned into one blue
        // ice.
        EffectHandler.applyEffect(MissileEffect.ENDOTHERMIC, new Location(world, 400, 64, 0), 12);
        EffectHandler.applyEffect(MissileEffect.CHEMICAL, new Location(world, 1000, 64, 0), 10);
        EffectHandler.applyEffect(MissileEffect.TELEPORT, new Location(world, 2000, 64, 0), 10);
        EffectHandler.applyEffect(MissileEffect.EXOTHERMIC, new Location(world, 3000, 64, 0), 8);
        take();
        // The exothermic effect of magnitude 8 lights fire somewhere in the 16 by 16 square around
        // 3000 0 at y 65.
        run("count fire 2992 65 -8 3007 65 7");
        assertNotEquals("0 FIRE", take().strip());
        EffectHandler.applyEffect(MissileEffect.LIGHTNING, new Location(world, 200, 64, 0), 15);
        // A lightning effect of magnitude 15 prints three strikes.
        assertEquals(3, count(take(), "[world] lightning at"));
        run("count powder_snow 394 65 -6 405 65 5", "count blue_ice 400 64 0 400 64 0");
        assertEquals("144 POWDER_SNOW\n1 BLUE_ICE\n", take());
        Player victim = server.getPlayer("Victim");
        // Victim, at 1000 65 2, is inside the chemical area and carries three potion effects.
        assertEquals(3, victim.getActivePotionEffects().size());
        // Runner no longer stands where it was placed, near the teleport point.
        assertNotEquals(new Location(world, 2000, 65, 2), server.getPlayer("Runner").getLocation());

        // The nuke at 1000 0 hits Victim again. It gives a power 50.0 centre blast and 15 power
        // 8.0 blasts, kills Victim, sets it burning for 400 ticks, and clears the block at y 30
        // below the centre.
        EffectHandler.applyEffect(MissileEffect.NUCLEAR, new Location(world, 1000, 64, 0), 30);
        String nuke = take();
        assertTrue(nuke.contains("[world] explosion at 1000 64 0 power 50.0"));
        assertEquals(15, count(nuke, "power 8.0"));
        assertEquals(0, victim.getHealth());
        assertEquals(400, victim.getFireTicks());
        assertEquals(Material.AIR, world.getType(1000, 30, 0));
    }

    @Test
    void incendiaryMinerAndAnvilMissilesLeaveTheirEffectAfterLanding() throws Exception {
        start(true);
        run("player Steve 0 65 -5");
        // The three launchers aim at z 100, 200 and 700, so each count box below sees only one
        // missile's result.
        launcher(0, 100, "200 100", "incendiary_missile");
        launcher(0, 200, "200 200", "miner_missile");
        launcher(0, 700, "200 700", "anvil_missile");
        run("power 0 65 100", "power 0 65 200", "power 0 65 700");
        server.tick(600);
        take();
        // Fire on the surface, where the carpet's own bombs light none; the grass gone across the 12 by 12 box,
        // and the dirt under its corner, out of the bombs' reach, left as it was.
        run("count fire 196 65 96 203 65 103", "count grass_block 194 64 194 205 64 205", "count dirt 194 63 194 197 63 197",
            "count anvil 190 60 690 210 100 710");
        // take() returns one line per count command, in the order they were run.
        String[] counts = take().split("\n");
        assertNotEquals("0 FIRE", counts[0]);
        assertEquals("0 GRASS_BLOCK", counts[1]);
        // The 4 by 4 block of dirt at 194..197, one layer below the grass, keeps all 16 blocks.
        assertEquals("16 DIRT", counts[2]);
        assertNotEquals("0 ANVIL", counts[3]);
    }

    @Test
    void refusesOutOfRangeNoCauldronBadSignsAndCooldown() throws Exception {
        start(true);
        run("player Steve 0 65 -5");
        // The target is 1000 blocks away, beyond the standard missile's 500 range.
        launcher(0, 0, "1000 0", "standard_missile");
        Dispenser noCauldron = launcher(20, 0, "100 0", "standard_missile");
        run("setblock 20 64 0 stone");
        // Non-numeric coordinates and a single number hit the two sign parse failures. The logged
        // text joins the sign's lines with spaces, so "100" followed by three empty lines reads
        // '100   '.
        launcher(40, 0, "abc 0", "standard_missile");
        launcher(60, 0, "100", "standard_missile");
        take();
        run("power 0 65 0", "power 20 65 0", "power 40 65 0", "power 60 65 0");
        String log = take();
        assertTrue(log.contains("Target too far: distance=1000 range=500"), log);
        assertTrue(log.contains("No cauldron under dispenser! Block below: STONE"));
        assertTrue(log.contains("Invalid sign coordinates: abc 0"));
        assertTrue(log.contains("Sign found but invalid format: '100   ' (parts=1)"));
        assertFalse(log.contains("launched"));
        server.tick(1);
        // A refused launch leaves the missile in its dispenser.
        assertEquals(1, noCauldron.getInventory().getItem(0).getAmount());

        Dispenser twice = launcher(80, 0, "100 0", "standard_missile", "standard_missile");
        // Powering the same dispenser twice in a row launches once. The cooldown, cleared in
        // start(), keeps the second missile in place.
        run("power 80 65 0", "power 80 65 0");
        assertEquals(1, count(take(), "[chat Steve] Missiles | Standard Missile launched"));
        server.tick(1);
        assertEquals(1, twice.getInventory().getItem(0).getAmount());
    }

    @Test
    void takesTheLaunchedMissilesOwnItem() throws Exception {
        start(true);
        run("player Steve 0 65 -5");
        Dispenser dispenser = launcher(0, 0, "100 0");
        // Both missile kinds plus an arrow are loaded. Which missile fired is read from the log,
        // since either may be picked.
        dispenser.getInventory().addItem(new ItemStack(Material.ARROW), Config.getMissile("standard_missile").getItem(),
            Config.getMissile("condensed_missile").getItem());
        take();
        run("power 0 65 0");
        boolean standard = take().contains("Standard Missile launched");
        server.tick(1);
        ItemStack launched = Config.getMissile(standard ? "standard_missile" : "condensed_missile").getItem();
        ItemStack kept = Config.getMissile(standard ? "condensed_missile" : "standard_missile").getItem();
        assertFalse(dispenser.getInventory().containsAtLeast(launched, 1));
        assertTrue(dispenser.getInventory().containsAtLeast(kept, 1));
        assertTrue(dispenser.getInventory().containsAtLeast(new ItemStack(Material.ARROW), 1));
    }
}
