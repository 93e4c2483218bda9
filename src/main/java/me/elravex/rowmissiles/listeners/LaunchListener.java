/*
 * Turns an upward-facing dispenser that holds a registered missile item into a launcher.
 * onDispense picks the first Ballistic whose item is in the dispenser and cancels the normal
 * dispense. Interceptors go to handleInterceptor. Other missiles must pass, in order, a
 * per-dispenser cooldown, a target read from an adjacent sign, a range check, a cauldron under the
 * dispenser and a town/nation check before launch fires them. After a launch, or after an
 * interceptor fires over a cauldron, one matching item is taken out on the next tick. State is
 * shared with Ballistic through its static missileList, airborneList and launchCooldowns maps.
 */
package me.elravex.rowmissiles.listeners;

import me.elravex.rowmissiles.RowMissiles;
import me.elravex.rowmissiles.objects.Ballistic;
import me.elravex.rowmissiles.utility.Calculations;
import me.elravex.rowmissiles.utility.Settings;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Dispenser;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.sign.Side;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.inventory.ItemStack;

public class LaunchListener implements Listener {

    private final RowMissiles plugin;

    public LaunchListener(RowMissiles plugin) { this.plugin = plugin; }

    /**
     * ignoreCancelled skips dispenses already cancelled by another handler, so a blocked dispense
     * never launches.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onDispense(BlockDispenseEvent e) {
        Block block = e.getBlock();
        BlockState state = block.getState();
        // The inventory is read from this state snapshot; a block whose state is not a Dispenser
        // leaves the event untouched.
        if (!(state instanceof Dispenser dispenser)) return;

        BlockData data = block.getBlockData();
        if (!(data instanceof Directional directional)) return;
        // Only dispensers facing straight up act as launchers; any other facing dispenses as
        // usual.
        if (directional.getFacing() != BlockFace.UP) return;

        Ballistic missile = null;
        // The first missile, in the map's key order, whose item is present wins, so a dispenser
        // holding two kinds fires only that one.
        for (Ballistic m : Ballistic.missileList.keySet()) {
            // containsAtLeast matches by similarity, so item meta such as custom model data must
            // match the missile's item, not just the material.
            if (dispenser.getInventory().containsAtLeast(m.getItem(), 1)) {
                missile = m;
                plugin.getLogger().info("[DEBUG] Matched missile: " + m.getKey() + " cmd=" + m.getItem().getItemMeta().getCustomModelData());
                break;
            }
        }
        // With no match the event stays uncancelled and the dispenser fires its item the normal
        // way; the arrow log helps trace items that look like missiles but match no entry.
        if (missile == null) {
            if (dispenser.getInventory().containsAtLeast(new ItemStack(Material.ARROW), 1)) {
                plugin.getLogger().info("[DEBUG] Dispenser has arrows but no missile matched. missileList size: " + Ballistic.missileList.size());
            }
            return;
        }
        // From here on the dispense is always cancelled, so on any later refusal (cooldown, no
        // sign, out of range, no cauldron) the item stays in the dispenser and nothing is thrown.
        e.setCancelled(true);

        plugin.getLogger().info("[DEBUG] Missile found: " + missile.getKey() + " | isInterceptor=" + missile.isInterceptor());

        // Interceptors skip the cooldown and the sign lookup entirely.
        if (missile.isInterceptor()) { handleInterceptor(missile, dispenser, block); return; }

        if (Settings.cooldownsEnabled()) {
            // Keyed by world and block position, e.g. world "world" at 10, 64, -3 gives
            // "world:10:64:-3", so each dispenser keeps its own cooldown.
            String dispenserKey = block.getWorld().getName() + ":" + block.getX() + ":" + block.getY() + ":" + block.getZ();
            Long lastFired = Ballistic.launchCooldowns.get(dispenserKey);
            if (lastFired != null) {
                // Integer division truncates to whole seconds: 2999 ms counts as 2, so with a 3
                // second cooldown the shot is refused.
                long elapsed = (System.currentTimeMillis() - lastFired) / 1000L;
                if (elapsed < Settings.cooldownSeconds()) return;
            }
            // The timestamp is stored before any target is checked, so a shot that is later
            // refused for range, cauldron or town still starts the cooldown.
            Ballistic.launchCooldowns.put(dispenserKey, System.currentTimeMillis());
        }

        // The four horizontal neighbours and then the block below are searched for a target sign,
        // in this order.
        Block[] neighbors = {
                block.getRelative(1, 0, 0),
                block.getRelative(-1, 0, 0),
                block.getRelative(0, 0, 1),
                block.getRelative(0, 0, -1),
                block.getRelative(0, -1, 0)
        };
        for (Block neighbor : neighbors) {
            BlockState neighborState = neighbor.getState();
            if (neighborState instanceof Sign sign) {
                // The four front lines are joined with spaces. Lines "100", "-200", "", "" give
                // "100 -200  ", and split drops trailing empty parts, leaving two tokens; an empty
                // line between the numbers leaves an empty token and fails the length check.
                String signText = String.join(" ",
                        sign.getSide(Side.FRONT).getLines());
                String[] coords = signText.split(" ");
                // Exactly two tokens, X then Z, so both numbers may also sit on one line as "100
                // -200".
                if (coords.length == 2) {
                    try {
                        double x = Double.parseDouble(coords[0]);
                        double z = Double.parseDouble(coords[1]);
                        World world = block.getWorld();
                        // Y is the highest block at the target column; the casts truncate toward
                        // zero, so X -200.7 looks up column -200.
                        Location targetLoc = new Location(world, x, world.getHighestBlockYAt((int) x, (int) z), z);
                        Location dispenserLoc = block.getLocation();
                        // A target beyond the missile's range moves on to the next sign instead of
                        // ending the launch.
                        if (Calculations.getDistance(dispenserLoc, targetLoc) > missile.getRange()) {
                            plugin.getLogger().info("[DEBUG] Target too far: distance=" + Calculations.getDistance(dispenserLoc, targetLoc) + " range=" + missile.getRange());
                            continue;
                        }

                        // Check for cauldron below dispenser
                        Block blockUnder = dispenserLoc.clone().subtract(0, 1, 0).getBlock();
                        // The launch needs any cauldron variant directly under the dispenser; that
                        // block is handed to launch.
                        if (!isCauldron(blockUnder.getType())) {
                            plugin.getLogger().info("[DEBUG] No cauldron under dispenser! Block below: " + blockUnder.getType());
                            continue;
                        }

                        // Check friendly fire via Towny
                        Player launcher = findNearestPlayer(dispenserLoc);
                        // The nearest player in the dispenser's world counts as the launcher; with
                        // no players in that world the town check is skipped.
                        if (launcher != null && !canTarget(launcher, targetLoc)) {
                            launcher.sendMessage(plugin.getPrefix() + "§cYou cant target your own town/nation!");
                            // A friendly-fire refusal returns at once, so later signs are not
                            // tried.
                            return;
                        }

                        missile.launch(targetLoc, dispenser, blockUnder);

                        // Remove one missile from dispenser inventory
                        ItemStack missileItem = missile.getItem();
                        // The slot is matched by the missile's own item (isSimilar), so a plain
                        // stack or another missile of the same material is left alone.
                        int slotIndex = -1;
                        // The first slot holding a stack similar to the missile item is the one
                        // decremented.
                        for (int i = 0; i < dispenser.getInventory().getSize(); i++) {
                            ItemStack slot = dispenser.getInventory().getItem(i);
                            if (missileItem.isSimilar(slot)) {
                                slotIndex = i;
                                break;
                            }
                        }
                        final int idx = slotIndex;
                        // The decrement runs on the next server tick; the slot is read again there
                        // and checked with isSimilar, so if its contents changed meanwhile nothing
                        // is taken.
                        if (idx >= 0) Bukkit.getScheduler().runTask(plugin, () -> {
                            ItemStack s = dispenser.getInventory().getItem(idx);
                            if (missileItem.isSimilar(s)) {
                                // A stack of 3 becomes a clone of 2 written back with setItem; a
                                // stack of 1 empties the slot.
                                if (s.getAmount() > 1) {
                                    ItemStack reduced = s.clone();
                                    reduced.setAmount(s.getAmount() - 1);
                                    dispenser.getInventory().setItem(idx, reduced);
                                } else {
                                    dispenser.getInventory().setItem(idx, null);
                                }
                            }
                        });

                        // Only the first valid sign is used, so one dispense launches one missile.
                        return;
                    } catch (NumberFormatException ex) {
                        // Non-numeric text is logged and the loop moves on to the next neighbour.
                        Bukkit.getLogger().info("[RowMissiles] Invalid sign coordinates: " + signText);
                    }
                } else {
                    plugin.getLogger().info("[DEBUG] Sign found but invalid format: '" + signText + "' (parts=" + coords.length + ")");
                }
            }
        }
    }

    /**
     * Returns true when the town manager is disabled; otherwise refuses targets in the launcher's
     * town or nation, each only when its setting is on.
     */
    private boolean canTarget(Player launcher, Location target) {
        if (!plugin.getTownyManager().isEnabled()) return true;
        if (Settings.friendlyFirePreventTown() && plugin.getTownyManager().sameTown(launcher, target)) return false;
        if (Settings.friendlyFirePreventNation() && plugin.getTownyManager().sameNation(launcher, target)) return false;
        return true;
    }

    /**
     * Linear scan by straight-line distance; on a tie the earlier player in the list is kept, and
     * an empty world gives null.
     */
    private Player findNearestPlayer(Location loc) {
        double closest = Double.MAX_VALUE;
        Player nearest = null;
        for (Player p : loc.getWorld().getPlayers()) {
            double dist = p.getLocation().distance(loc);
            if (dist < closest) { closest = dist; nearest = p; }
        }
        return nearest;
    }

    /**
     * Needs a cauldron under the dispenser, like a launch. The first airborne missile whose target
     * lies within the interceptor's range of this dispenser is removed from airborneList, and the
     * intercept is announced to every online player. One interceptor is used up whether or not any
     * missile was in range.
     */
    private void handleInterceptor(Ballistic interceptor, Dispenser dispenser, Block block) {
        Location dispenserLoc = block.getLocation();

        // Check for cauldron below
        Block blockUnder = dispenserLoc.clone().subtract(0, 1, 0).getBlock();
        if (!isCauldron(blockUnder.getType())) return;

        for (Ballistic airborne : Ballistic.airborneList.keySet()) {
            Location missileTarget = Ballistic.airborneList.get(airborne);
            // Range is measured from the incoming missile's target, not from its current position.
            if (Calculations.getDistance(missileTarget, dispenserLoc) > interceptor.getRange()) continue;
            // The loop breaks right after this removal, so the key set is not iterated further
            // once the map has changed; at most one missile is intercepted per dispense.
            Ballistic.airborneList.remove(airborne);
            for (Player p : Bukkit.getOnlinePlayers()) {
                interceptor.broadcastIntercept(p, missileTarget);
            }
            break;
        }

        // Remove one interceptor from dispenser
        ItemStack interceptorItem = interceptor.getItem();
        // Same one-item removal as a launch, deferred to the next tick and re-checked there.
        int slotIndex = -1;
        for (int i = 0; i < dispenser.getInventory().getSize(); i++) {
            ItemStack slot = dispenser.getInventory().getItem(i);
            if (interceptorItem.isSimilar(slot)) { slotIndex = i; break; }
        }
        final int idx = slotIndex;
        if (idx >= 0) Bukkit.getScheduler().runTask(plugin, () -> {
            ItemStack s = dispenser.getInventory().getItem(idx);
            if (interceptorItem.isSimilar(s)) {
                if (s.getAmount() > 1) {
                    ItemStack reduced = s.clone();
                    reduced.setAmount(s.getAmount() - 1);
                    dispenser.getInventory().setItem(idx, reduced);
                } else {
                    dispenser.getInventory().setItem(idx, null);
                }
            }
        });
    }

    /**
     * True for the empty cauldron and its water, lava and powder snow variants.
     */
    private boolean isCauldron(Material mat) {
        return mat == Material.CAULDRON || mat == Material.WATER_CAULDRON
            || mat == Material.LAVA_CAULDRON || mat == Material.POWDER_SNOW_CAULDRON;
    }
}
