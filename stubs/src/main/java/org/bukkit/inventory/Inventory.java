// Stand-in for the Bukkit API's Inventory: slots of item stacks, matched by isSimilar, 64 to a stack.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {

    private final ItemStack[] items;
    private final String title;

    public Inventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return items.length; }
    public String getTitle() { return title; }
    public ItemStack getItem(int index) { return items[index]; }
    public void setItem(int index, ItemStack item) { items[index] = item == null ? null : item.clone(); }

    /** Fills similar stacks, then empty slots; answers what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int n = 0; n < stacks.length; n++) {
            int amount = stacks[n].getAmount();
            for (int i = 0; i < items.length && amount > 0; i++) {
                if (!stacks[n].isSimilar(items[i])) continue;
                // The cap is 64 for every item, whereas the API uses each item's own maximum stack
                // size, such as 16 or 1.
                int moved = Math.min(amount, 64 - items[i].getAmount());
                items[i].setAmount(items[i].getAmount() + moved);
                amount -= moved;
            }
            for (int i = 0; i < items.length && amount > 0; i++) {
                if (items[i] != null) continue;
                items[i] = stacks[n].clone();
                items[i].setAmount(Math.min(amount, 64));
                amount -= items[i].getAmount();
            }
            keepRest(leftover, n, stacks[n], amount);
        }
        return leftover;
    }

    /** Takes each stack's amount from similar stacks; answers what could not be taken, by argument index. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int n = 0; n < stacks.length; n++) {
            int amount = stacks[n].getAmount();
            for (int i = 0; i < items.length && amount > 0; i++) {
                if (!stacks[n].isSimilar(items[i])) continue;
                int taken = Math.min(amount, items[i].getAmount());
                items[i].setAmount(items[i].getAmount() - taken);
                if (items[i].getAmount() == 0) items[i] = null;
                amount -= taken;
            }
            keepRest(leftover, n, stacks[n], amount);
        }
        return leftover;
    }

    private static void keepRest(HashMap<Integer, ItemStack> leftover, int n, ItemStack stack, int amount) {
        if (amount <= 0) return;
        ItemStack rest = stack.clone();
        rest.setAmount(amount);
        leftover.put(n, rest);
    }

    public boolean containsAtLeast(ItemStack item, int amount) {
        int found = 0;
        for (ItemStack stack : items) {
            if (item.isSimilar(stack)) found += stack.getAmount();
        }
        return found >= amount;
    }
}
