// Stand-in for the Paper API: an inventory of slots. Items are stored as copies and handed out live, as the server does.
package org.bukkit.inventory;

import java.util.HashMap;

/**
 * Slots are a fixed-size array, and setItem stores a copy of each item.
 */
public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] contents;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.contents = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return contents.length;
    }

    public ItemStack getItem(int slot) {
        return contents[slot];
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item == null ? null : item.clone();
    }

    public void clear() {
        java.util.Arrays.fill(contents, null);
    }

    /** Tops up similar stacks, then fills empty slots; returns what did not fit by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int amount = items[i].getAmount();
            int max = items[i].getType().getMaxStackSize();
            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < contents.length && amount > 0; slot++) {
                    if (pass == 1 && contents[slot] == null) {
                        contents[slot] = items[i].clone();
                        contents[slot].setAmount(0);
                    }
                    ItemStack stack = contents[slot];
                    if (stack != null && stack.isSimilar(items[i]) && stack.getAmount() < max) {
                        int moved = Math.min(amount, max - stack.getAmount());
                        stack.setAmount(stack.getAmount() + moved);
                        amount -= moved;
                    }
                }
            }
            if (amount > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(amount);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    /**
     * Returns nothing, unlike Bukkit, which returns by argument index whatever could not be
     * removed.
     */
    public void removeItem(ItemStack... items) {
        for (ItemStack item : items) {
            int amount = item.getAmount();
            for (int slot = 0; slot < contents.length && amount > 0; slot++) {
                if (contents[slot] != null && contents[slot].isSimilar(item)) {
                    int taken = Math.min(amount, contents[slot].getAmount());
                    contents[slot].setAmount(contents[slot].getAmount() - taken);
                    if (contents[slot].getAmount() == 0) contents[slot] = null;
                    amount -= taken;
                }
            }
        }
    }
}
