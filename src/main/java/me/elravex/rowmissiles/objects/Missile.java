/*
 * Holds what every missile type shares: key, item, display name, material, range, price and an
 * interceptor flag. It also sends the chat-and-sound announcements for launches, landings and
 * interceptions. Ballistic supplies the actual flight through launch and launchEffect. Each
 * broadcast method serves one player, so callers loop over whoever should hear it; messages begin
 * with the plugin prefix and have their & color codes translated before sending.
 */
package me.elravex.rowmissiles.objects;

import me.elravex.rowmissiles.RowMissiles;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.Dispenser;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public abstract class Missile {
    protected final String key;
    protected final String name;
    protected final ItemStack item;
    protected final Material material;
    protected final int range;
    protected final int price;
    protected final boolean interceptor;

    public Missile(String key, ItemStack item, int range, int price, boolean interceptor) {
        this.key = key;
        this.item = item;
        // Read once here, so it reflects the item's type at construction.
        this.material = item.getType();
        this.range = range;
        this.price = price;
        this.interceptor = interceptor;
        // Falls back to key only when the item has no meta.
        this.name = item.getItemMeta() != null ? item.getItemMeta().getDisplayName() : key;
    }

    /**
     * Ballistic implements this by flying a copy of itself from the dispenser's location to
     * target.
     */
    public abstract void launch(Location target, Dispenser dispenser, Block block);

    protected abstract void launchEffect(Location loc);

    public void broadcastLaunch(Player p, Location target) {
        // Coordinates are cast to int, which truncates toward zero: x -3.7 prints as -3.
        String msg = RowMissiles.getInstance().getPrefix() + "&b" + name + " &blaunched at &cx:" + (int)target.getX() + " z:" + (int)target.getZ();
        p.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
        p.playSound(p.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 2, 1);
    }

    public void broadcastLand(Player p, Location target) {
        String msg = RowMissiles.getInstance().getPrefix() + "&b" + name + " &blanded at &cx:" + (int)target.getX() + " y:" + (int)target.getY() + " z:" + (int)target.getZ();
        p.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
        p.playSound(p.getLocation(), Sound.ENTITY_DRAGON_FIREBALL_EXPLODE, 2, 1);
    }

    /**
     * Same format as the launch message, but with two sounds, a low-pitched rocket blast and an
     * explosion.
     */
    public void broadcastIntercept(Player p, Location target) {
        String msg = RowMissiles.getInstance().getPrefix() + "&b" + name + " &bintercepted near &cx:" + (int)target.getX() + " z:" + (int)target.getZ();
        p.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
        p.playSound(p.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_BLAST, 2, 0.5f);
        p.playSound(p.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 0.8f);
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public ItemStack getItem() {
        return item;
    }

    public Material getMaterial() {
        return material;
    }

    public int getRange() {
        return range;
    }

    public int getPrice() {
        return price;
    }

    public boolean isInterceptor() {
        return interceptor;
    }
}
