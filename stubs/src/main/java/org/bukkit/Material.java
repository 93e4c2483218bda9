// Stand-in for the Bukkit API's Material: the blocks and items that the plug-in, its missiles.yml and the stand-in world use.
package org.bukkit;

public enum Material {
    AIR, STONE, DIRT, GRASS_BLOCK, BEDROCK, WATER, LAVA, FIRE, POWDER_SNOW, BLUE_ICE, MAGMA_BLOCK, TNT, ANVIL,
    DISPENSER, CAULDRON, WATER_CAULDRON, LAVA_CAULDRON, POWDER_SNOW_CAULDRON, OAK_SIGN,
    ARROW, GUNPOWDER, IRON_INGOT, IRON_NUGGET, REDSTONE, LIGHTNING_ROD, BLAZE_POWDER, DIAMOND_PICKAXE, ENDER_PEARL,
    FLINT, SPIDER_EYE, FERMENTED_SPIDER_EYE, COMPASS, NETHER_STAR, END_CRYSTAL,
    BLACK_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE;

    public static Material matchMaterial(String name) {
        try {
            // Spaces are not turned into underscores here, unlike Bukkit.
            return valueOf(name.toUpperCase().replaceFirst("^MINECRAFT:", ""));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
