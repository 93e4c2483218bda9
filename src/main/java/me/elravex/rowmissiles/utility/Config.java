/*
 * Builds the missile catalogue from missiles.yml. Every top-level key becomes one Ballistic, made
 * from its display item, explosion, effect, price, interceptor flag and an optional shaped
 * crafting recipe. loadMissiles wipes this class's map and the Ballistic static maps before
 * reading, including missiles already in flight, so it works as a full reload. The getters then
 * serve lookups by key, ordered lists, and the first interceptor.
 */
package me.elravex.rowmissiles.utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import me.elravex.rowmissiles.RowMissiles;
import me.elravex.rowmissiles.objects.Ballistic;
import me.elravex.rowmissiles.objects.Explosion;
import me.elravex.rowmissiles.objects.ExplosionType;
import me.elravex.rowmissiles.objects.MissileEffect;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

public class Config {

    private static YamlConfiguration missilesConfig;
    
    // Kept in missiles.yml order, which the shop lists them in.
    private static final HashMap<String, Ballistic> missiles = new LinkedHashMap<>();

    /**
     * Missing or invalid fields fall back to defaults: name is the key, ARROW, model data 1, price
     * 0, range 500, magnitude 15, speed 25, type single, effect none, not an interceptor.
     */
    public static void loadMissiles(RowMissiles plugin) {
        missiles.clear();
        Ballistic.missileList.clear();
        Ballistic.airborneList.clear();

        File file = new File(plugin.getDataFolder(), "missiles.yml");
        // On first start, copies the bundled missiles.yml into the data folder without overwriting
        // an existing one.
        if (!file.exists()) {
            plugin.saveResource("missiles.yml", false);
        }
        missilesConfig = YamlConfiguration.loadConfiguration(file);

        for (String key : missilesConfig.getKeys(false)) {
            String name = ChatColor.translateAlternateColorCodes('&', 
                missilesConfig.getString(key + ".name", key));
            String materialStr = missilesConfig.getString(key + ".material", "ARROW");
            int cmd = missilesConfig.getInt(key + ".custom_model_data", 1);
            int price = missilesConfig.getInt(key + ".price", 0);
            int range = missilesConfig.getInt(key + ".range", 500);
            int magnitude = missilesConfig.getInt(key + ".magnitude", 15);
            int speed = missilesConfig.getInt(key + ".speed", 25);
            String typeStr = missilesConfig.getString(key + ".type", "single");
            String effectStr = missilesConfig.getString(key + ".effect", "none");
            boolean isInterceptor = missilesConfig.getBoolean(key + ".interceptor", false);

            // The material is upper-cased before lookup, and an unknown name falls back to ARROW.
            Material material = Material.matchMaterial(materialStr.toUpperCase());
            if (material == null) material = Material.ARROW;

            ItemStack item = createMissileItem(name, material, cmd);
            ExplosionType expType = parseExplosionType(typeStr);
            MissileEffect effect = parseEffect(effectStr);
            Explosion explosion = new Explosion(expType, magnitude);

            List<String> recipeParts = missilesConfig.getStringList(key + ".recipe_parts");
            String recipeShapeStr = missilesConfig.getString(key + ".recipe_shape", "");
            
            // A recipe object is always built and stored on the missile, even when no shape is
            // given; it is only registered with the server when the shape and parts are valid.
            ShapedRecipe recipe = createRecipe(plugin, key, item, recipeParts, recipeShapeStr);

            Ballistic missile = new Ballistic(key, item, range, speed, explosion, effect, price, isInterceptor, recipe);
            missiles.put(key, missile);
            Ballistic.missileList.put(missile, recipe);
        }
    }

    private static ItemStack createMissileItem(String name, Material material, int customModelData) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setCustomModelData(customModelData);
            item.setItemMeta(meta);
        }
        return item;
    }

    private static ShapedRecipe createRecipe(Plugin plugin, String key, ItemStack result, 
                                              List<String> parts, String shapeStr) {
        NamespacedKey namespacedKey = new NamespacedKey(plugin, "missile_" + key);
        ShapedRecipe recipe = new ShapedRecipe(namespacedKey, result);
        
        // Without both a shape and at least one part, the recipe is returned unregistered.
        if (shapeStr == null || shapeStr.trim().isEmpty() || parts == null || parts.isEmpty()) {
            return recipe;
        }

        try {
            // Rows are separated by '|', so "ABA|BCB|ABA" gives three 3-character rows. There must
            // be 1 to 3 rows, each 1 to 3 characters long.
            String[] rows = shapeStr.split("\\|");
            if (rows.length == 0 || rows.length > 3) {
                plugin.getLogger().warning("Invalid recipe shape for '" + key + "': " + shapeStr + " (rows=" + rows.length + ")");
                return recipe;
            }
            for (String row : rows) {
                if (row.isEmpty() || row.length() > 3) {
                    plugin.getLogger().warning("Invalid recipe row for '" + key + "': '" + row + "'");
                    return recipe;
                }
            }
            recipe.shape(rows);

            // Each part reads "symbol,material,amount". For example, "A,minecraft:iron_ingot,2"
            // maps A to exactly two iron ingots. Parts with fewer than three fields or an unknown
            // material are skipped, and a bad or zero amount becomes 1.
            for (String part : parts) {
                String[] split = part.split(",");
                if (split.length < 3) continue;

                // An empty symbol field throws here. The outer catch then stops the remaining
                // parts and registration.
                char symbol = split[0].trim().charAt(0);
                String matName = split[1].trim().toUpperCase();
                if (matName.startsWith("MINECRAFT:")) matName = matName.substring(10);
                
                Material mat = Material.matchMaterial(matName);
                if (mat == null) continue;

                int amount;
                try {
                    amount = Integer.parseInt(split[2].trim());
                } catch (NumberFormatException e) {
                    amount = 1;
                }
                if (amount < 1) amount = 1;

                ItemStack ingredient = new ItemStack(mat, amount);
                // ExactChoice matches only a stack equal to this one, not just the material.
                recipe.setIngredient(symbol, new RecipeChoice.ExactChoice(ingredient));
            }

            Bukkit.addRecipe(recipe);
            plugin.getLogger().info("Registered recipe for missile '" + key + "'");
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to register recipe for missile '" + key + "': " + e.getMessage());
        }
        
        return recipe;
    }

    /**
     * Matches the type's getName() case-insensitively; null or no match gives SINGLE.
     */
    private static ExplosionType parseExplosionType(String type) {
        if (type == null) return ExplosionType.SINGLE;
        for (ExplosionType t : ExplosionType.values()) {
            if (t.getName().equalsIgnoreCase(type)) return t;
        }
        return ExplosionType.SINGLE;
    }

    /**
     * Matches the enum constant name case-insensitively; null or no match gives NONE.
     */
    private static MissileEffect parseEffect(String effect) {
        if (effect == null) return MissileEffect.NONE;
        for (MissileEffect e : MissileEffect.values()) {
            if (e.name().equalsIgnoreCase(effect)) return e;
        }
        return MissileEffect.NONE;
    }

    /**
     * Returns the live map, so changes made by the caller affect the catalogue.
     */
    public static HashMap<String, Ballistic> getMissiles() {
        return missiles;
    }

    public static Ballistic getMissile(String key) {
        return missiles.get(key);
    }

    /**
     * Returns a new list in file order that the caller may change freely.
     */
    public static List<Ballistic> getMissileList() {
        return new ArrayList<>(missiles.values());
    }

    public static List<Ballistic> getOffensiveMissiles() {
        List<Ballistic> list = new ArrayList<>();
        for (Ballistic m : missiles.values()) {
            if (!m.isInterceptor()) list.add(m);
        }
        return list;
    }

    /**
     * Returns the first interceptor in file order, or null when none is configured.
     */
    public static Ballistic getInterceptor() {
        for (Ballistic m : missiles.values()) {
            if (m.isInterceptor()) return m;
        }
        return null;
    }
}
