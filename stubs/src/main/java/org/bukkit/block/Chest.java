// Stand-in for the Paper API: the state of a chest block. Its inventory is the one the block keeps;
// the snapshot also copies the items, which update writes back.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class Chest extends BlockState implements InventoryHolder {
    private final ItemStack[] items = new ItemStack[27];

    public Chest(Block block) {
        super(block);
        for (int slot = 0; slot < items.length && block.inventory != null; slot++) {
            if (block.inventory.getItem(slot) != null) items[slot] = block.inventory.getItem(slot).clone();
        }
    }

    @Override
    public boolean update(boolean force, boolean applyPhysics) {
        super.update(force, applyPhysics);
        for (int slot = 0; slot < items.length; slot++) getBlockInventory().setItem(slot, items[slot]);
        return true;
    }

    public Inventory getBlockInventory() {
        Block block = getBlock();
        if (block.inventory == null) block.inventory = new Inventory(this, 27, "Chest");
        return block.inventory;
    }

    @Override
    public Inventory getInventory() {
        return getBlockInventory();
    }
}
