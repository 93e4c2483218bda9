// Stand-in for the Bukkit API's Player: an online player whose chat, titles, sounds and menus the server prints.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player extends LivingEntity implements CommandSender {

    private final String name;
    private final Inventory inventory = new Inventory(36, "Inventory");
    private InventoryView view;
    private boolean op;

    public Player(String name, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }
    public boolean isOnline() { return true; }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public boolean hasPermission(String permission) { return Bukkit.getServer().hasPermission(this, permission); }
    public Inventory getInventory() { return inventory; }
    /**
     * Null until a menu is opened and again after closing, whereas the API then gives the player's
     * own inventory view.
     */
    public InventoryView getOpenInventory() { return view; }

    public void sendMessage(String message) {
        Bukkit.getServer().print("[chat " + name + "] " + message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        Bukkit.getServer().print("[title " + name + "] " + title + " | " + subtitle);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        Bukkit.getServer().print("[sound " + name + "] " + sound);
    }

    /**
     * No open or close event is fired, unlike the API.
     */
    public InventoryView openInventory(Inventory top) {
        view = new InventoryView(this, top, inventory);
        Bukkit.getServer().print("[open " + name + "] " + top.getTitle());
        return view;
    }

    public void closeInventory() {
        view = null;
        Bukkit.getServer().print("[close " + name + "]");
    }
}
