// Stand-in for the Bukkit API's ShapedRecipe: a rectangular shape of one to three rows of one to three
// symbols, and an ingredient for symbols that stand in it.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class ShapedRecipe {

    private final NamespacedKey key;
    private String[] rows;
    private final Map<Character, RecipeChoice> ingredients = new LinkedHashMap<>();

    /**
     * The result is not kept, unlike the API's recipe.
     */
    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
    }

    public ShapedRecipe shape(String... shape) {
        if (shape.length < 1 || shape.length > 3) throw new IllegalArgumentException("Crafting recipes should be 1, 2 or 3 rows");
        for (String row : shape) {
            if (row.isEmpty() || row.length() > 3 || row.length() != shape[0].length()) {
                throw new IllegalArgumentException("Crafting rows should be 1, 2 or 3 characters, all of one length");
            }
        }
        rows = shape.clone();
        // All ingredients are dropped, whereas the API keeps those whose symbols stay in the new
        // shape.
        ingredients.clear();
        return this;
    }

    public ShapedRecipe setIngredient(char symbol, RecipeChoice choice) {
        if (rows == null || Arrays.stream(rows).noneMatch(row -> row.indexOf(symbol) >= 0)) {
            throw new IllegalArgumentException("Symbol does not appear in the shape: " + symbol);
        }
        ingredients.put(symbol, choice);
        return this;
    }

    public NamespacedKey getKey() { return key; }
    public String[] getShape() { return rows == null ? new String[0] : rows.clone(); }
    public Map<Character, RecipeChoice> getChoiceMap() { return ingredients; }
}
