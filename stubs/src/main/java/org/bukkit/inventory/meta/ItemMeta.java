// Stand-in for the Bukkit API's ItemMeta: display name, lore and custom model data.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ItemMeta implements Cloneable {

    private String displayName;
    private List<String> lore;
    private Integer customModelData;

    public String getDisplayName() { return displayName == null ? "" : displayName; }
    public void setDisplayName(String name) { displayName = name; }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    public boolean hasCustomModelData() { return customModelData != null; }
    /** As the API does, throws when no custom model data is set. */
    public int getCustomModelData() {
        if (customModelData == null) throw new IllegalStateException("No custom model data; check hasCustomModelData first");
        return customModelData;
    }
    public void setCustomModelData(Integer data) { customModelData = data; }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.setLore(lore);
        copy.customModelData = customModelData;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(m.displayName, displayName) && Objects.equals(m.lore, lore)
            && Objects.equals(m.customModelData, customModelData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, customModelData);
    }
}
