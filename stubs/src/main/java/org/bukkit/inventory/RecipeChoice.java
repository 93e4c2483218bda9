// Stand-in for the Bukkit API's RecipeChoice: an exact item as a recipe ingredient.
package org.bukkit.inventory;

public interface RecipeChoice {

    class ExactChoice implements RecipeChoice {

        private final ItemStack item;

        public ExactChoice(ItemStack item) {
            this.item = item.clone();
        }

        public ItemStack getItemStack() { return item; }
    }
}
