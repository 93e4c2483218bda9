// Stand-in server console: runs one console line (shared/standin.md lists them) on the stand-in Server.
package standin;

import java.util.ArrayList;
import java.util.List;

import com.palmergames.bukkit.towny.TownyAPI;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Dispenser;
import org.bukkit.block.Sign;
import org.bukkit.block.sign.Side;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Splits each line on whitespace and picks an action by its first word; positions are three
 * numbers read from a fixed word onward, and players are looked up by name. Any RuntimeException,
 * such as a missing word or a bad number, is caught and printed with its line, so one bad line
 * never stops the run. The only thing this class sets for Main is waitUntil, which holds back
 * further lines until the scheduler reaches that tick.
 */
public class Console {

    private final Server server;
    private final World world;
    /** The tick before which the next line waits (the line `wait`). */
    long waitUntil;

    public Console(Server server) {
        this.server = server;
        this.world = server.getWorld();
        TownyAPI.reset();
    }

    /** Runs a line; a wrong one prints why and is skipped. */
    public void run(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] a = line.split("\\s+");
        try {
            switch (a[0]) {
                case "player" -> server.join(a[1], a.length > 4 ? location(a, 2) : new Location(world, 0, 65, 0));
                case "op" -> player(a[1]).setOp(true);
                case "cmd" -> server.dispatch(player(a[1]), line.substring(line.indexOf('/') + 1));
                case "money" -> economy().depositPlayer(player(a[1]), Double.parseDouble(a[2]));
                case "who" -> who(player(a[1]));
                case "inv" -> print(player(a[1]).getInventory());
                case "view" -> {
                    InventoryView view = view(player(a[1]));
                    server.print(view.getTitle());
                    print(view.getTopInventory());
                }
                case "click" -> {
                    InventoryView view = view(player(a[1]));
                    InventoryClickEvent event = new InventoryClickEvent(view, Integer.parseInt(a[2]));
                    server.getPluginManager().callEvent(event);
                    // An uncancelled click just empties the raw slot here, whereas a real server
                    // would move the item to the cursor or into another inventory.
                    if (!event.isCancelled()) view.setItem(event.getRawSlot(), null);
                }
                case "drag" -> server.getPluginManager().callEvent(new InventoryDragEvent(view(player(a[1]))));
                case "setblock" -> {
                    Block block = location(a, 1).getBlock();
                    block.setType(Material.valueOf(a[4].toUpperCase()));
                    if (a.length > 5 && block.getState() instanceof Dispenser d) d.setFacing(BlockFace.valueOf(a[5].toUpperCase()));
                }
                case "sign" -> {
                    Block block = location(a, 1).getBlock();
                    block.setType(Material.OAK_SIGN);
                    for (int i = 4; i < a.length && i < 8; i++) ((Sign) block.getState()).getSide(Side.FRONT).setLine(i - 4, a[i]);
                }
                case "load" -> {
                    Inventory from = player(a[4]).getInventory();
                    int slot = Integer.parseInt(a[5]);
                    if (from.getItem(slot) == null) throw new IllegalArgumentException("slot " + slot + " is empty");
                    from.setItem(slot, dispenser(a).getInventory().addItem(from.getItem(slot)).get(0));
                }
                case "power" -> power(dispenser(a));
                case "block" -> block(location(a, 1).getBlock());
                case "count" -> count(Material.valueOf(a[1].toUpperCase()), location(a, 2), location(a, 5));
                case "entities" -> world.getEntities().forEach(e -> server.print(e.getType() + " at " + e.getLocation()));
                case "recipes" -> server.getRecipes().forEach(this::recipe);
                case "town" -> TownyAPI.getInstance().join(player(a[1]).getUniqueId(), a[2], a.length > 3 ? a[3] : null);
                case "claim" -> TownyAPI.getInstance().claim(a[1], new Location(world, Double.parseDouble(a[2]), 64, Double.parseDouble(a[3])));
                case "wait" -> waitUntil = server.getScheduler().getCurrentTick() + Long.parseLong(a[1]);
                case "stop" -> server.stop();
                default -> {
                    if (!a[0].startsWith("/")) throw new IllegalArgumentException("unknown line");
                    server.dispatch(server.console, line.substring(1));
                }
            }
        } catch (RuntimeException e) {
            server.print("console: " + line + ": " + (e.getMessage() == null ? e : e.getMessage()));
        }
    }

    private Location location(String[] a, int from) {
        return new Location(world, Double.parseDouble(a[from]), Double.parseDouble(a[from + 1]), Double.parseDouble(a[from + 2]));
    }

    private Player player(String name) {
        Player player = server.getPlayer(name);
        if (player == null) throw new IllegalArgumentException("no player " + name);
        return player;
    }

    private InventoryView view(Player player) {
        if (player.getOpenInventory() == null) throw new IllegalArgumentException(player.getName() + " has no open inventory");
        return player.getOpenInventory();
    }

    private Dispenser dispenser(String[] a) {
        if (location(a, 1).getBlock().getState() instanceof Dispenser dispenser) return dispenser;
        throw new IllegalArgumentException("no dispenser there");
    }

    private Economy economy() {
        RegisteredServiceProvider<Economy> economy = server.getServicesManager().getRegistration(Economy.class);
        if (economy == null) throw new IllegalStateException("no economy (Vault is not loaded)");
        return economy.getProvider();
    }

    private void who(Player p) {
        String balance;
        try {
            balance = economy().format(economy().getBalance(p));
        } catch (IllegalStateException e) {
            balance = "none";
        }
        server.print(p.getName() + " at " + p.getLocation() + " health " + p.getHealth() + " fire " + p.getFireTicks()
            + " effects " + p.getActivePotionEffects() + " balance " + balance);
    }

    private void print(Inventory inventory) {
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) != null) server.print(i + ": " + describe(inventory.getItem(i)));
        }
    }

    private static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        return item.getType() + " x" + item.getAmount() + " \"" + meta.getDisplayName() + "\""
            + (meta.hasCustomModelData() ? " cmd " + meta.getCustomModelData() : "")
            + (meta.getLore() == null ? "" : " " + meta.getLore());
    }

    /** Fires the dispenser: its first non-empty slot is offered; if nobody cancels, one item of it leaves. */
    private void power(Dispenser dispenser) {
        Inventory inventory = dispenser.getInventory();
        // Unlike a real dispenser, which picks a random non-empty slot, this always offers the
        // first one. The item is also only removed from the inventory, and this code spawns
        // nothing in the world.
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item == null) continue;
            ItemStack one = item.clone();
            one.setAmount(1);
            BlockDispenseEvent event = new BlockDispenseEvent(dispenser.getBlock(), one);
            server.getPluginManager().callEvent(event);
            if (!event.isCancelled()) inventory.removeItem(one);
            return;
        }
    }

    private void block(Block block) {
        BlockState state = block.getState();
        String text = block.getType().toString();
        if (state instanceof Dispenser d) {
            text += " facing " + d.getFacing();
            server.print(text);
            print(d.getInventory());
            return;
        }
        if (state instanceof Sign sign) text += " " + String.join(" | ", sign.getSide(Side.FRONT).getLines());
        server.print(text);
    }

    private void count(Material type, Location from, Location to) {
        int count = 0;
        for (int x = Math.min(from.getBlockX(), to.getBlockX()); x <= Math.max(from.getBlockX(), to.getBlockX()); x++) {
            for (int y = Math.min(from.getBlockY(), to.getBlockY()); y <= Math.max(from.getBlockY(), to.getBlockY()); y++) {
                for (int z = Math.min(from.getBlockZ(), to.getBlockZ()); z <= Math.max(from.getBlockZ(), to.getBlockZ()); z++) {
                    if (world.getType(x, y, z) == type) count++;
                }
            }
        }
        server.print(count + " " + type);
    }

    private void recipe(ShapedRecipe recipe) {
        List<String> parts = new ArrayList<>();
        recipe.getChoiceMap().forEach((symbol, choice) ->
            parts.add(symbol + "=" + ((RecipeChoice.ExactChoice) choice).getItemStack().getType()));
        server.print(recipe.getKey() + " [" + String.join("|", recipe.getShape()) + "] " + parts);
    }
}
