// Stand-in for the Paper API: the state of a chest block, holding the inventory that the block keeps.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class Chest extends BlockState implements InventoryHolder {
    public Chest(Block block) {
        super(block);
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
