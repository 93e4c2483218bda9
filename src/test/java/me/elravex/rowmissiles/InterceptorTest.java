/*
 * Tests interceptors shooting down an incoming missile. The launchers come from
 * ServerTest.launcher and results are read from the printed log and inventories. The cases cover a
 * manually powered defence, a defence without a cauldron that must not fire, and the automatic
 * task firing launchers near the target.
 */
package me.elravex.rowmissiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.elravex.rowmissiles.utility.Config;

import org.bukkit.Material;
import org.bukkit.block.Dispenser;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class InterceptorTest extends ServerTest {

    @Test
    void shootsDownByHand() throws Exception {
        start(true);
        run("player Steve 0 65 -5");
        launcher(0, 0, "300 0", "standard_missile");
        // No missile keys are given here. The items are added below with an arrow first, to check
        // that only interceptors are used and the arrow stays in slot 0.
        Dispenser defence = launcher(300, 20, "0 0");
        ItemStack interceptor = Config.getMissile("interceptor_missile").getItem();
        defence.getInventory().addItem(new ItemStack(Material.ARROW), interceptor, interceptor);
        // Discards setup output, so later assertions see only what powering produces.
        take();
        run("power 0 65 0", "power 300 65 20");
        // The hit is reported near the target at x 300 z 0, twenty blocks from the defence.
        assertTrue(take().contains("[chat Steve] Missiles | Interceptor Missile intercepted near x:300 z:0"));
        server.tick(600);
        assertFalse(take().contains("landed"));
        // Two interceptors were loaded and one is spent, leaving 1 in slot 1.
        assertEquals(1, defence.getInventory().getItem(1).getAmount());
        assertEquals(Material.ARROW, defence.getInventory().getItem(0).getType());
        assertTrue(server.getWorld().getEntities().stream().noneMatch(e -> e.getType() == EntityType.TNT));
    }

    @Test
    void doesNothingWithoutACauldron() throws Exception {
        start(true);
        run("player Steve 0 65 -5");
        launcher(0, 0, "300 0", "standard_missile");
        Dispenser defence = launcher(300, 20, "0 0", "interceptor_missile");
        // Stone replaces the cauldron under the defence. The standard missile then lands, and the
        // interceptor stays in slot 0.
        run("setblock 300 64 20 stone", "power 0 65 0", "power 300 65 20");
        server.tick(600);
        String log = take();
        assertFalse(log.contains("intercepted"));
        assertTrue(log.contains("Standard Missile landed"));
        assertEquals(1, defence.getInventory().getItem(0).getAmount());
    }

    /** Ten launchers, one interceptor each: each second the task fires the next one, so ten evasions in a row would be needed to fail. */
    @Test
    void theTaskShootsDownAMissileNearItsLaunchers() throws Exception {
        start(true);
        run("player Steve 0 65 -5");
        launcher(0, 0, "300 0", "standard_missile");
        Dispenser[] defences = new Dispenser[10];
        // Launchers sit at x 280 to 307 on z 30, all close to the target at 300 0. None is
        // powered, so any firing comes from the task.
        for (int i = 0; i < defences.length; i++) defences[i] = launcher(280 + 3 * i, 30, "0 0", "interceptor_missile");
        take();
        run("power 0 65 0");
        server.tick(600);
        String log = take();
        assertTrue(log.contains("[chat Steve] Missiles | Standard Missile intercepted near"), log);
        assertFalse(log.contains("landed"));
        int left = 0;
        for (Dispenser defence : defences) {
            if (defence.getInventory().containsAtLeast(Config.getMissile("interceptor_missile").getItem(), 1)) left++;
        }
        // Each evasion spends one interceptor without a hit, and the hit spends one more. For
        // example, two evasions leave 10 - 1 - 2 = 7 launchers still holding theirs.
        assertEquals(defences.length - 1 - count(log, "evaded the interceptor!"), left);
    }
}
