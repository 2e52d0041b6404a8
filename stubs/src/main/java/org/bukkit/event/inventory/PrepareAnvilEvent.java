// Stand-in for the Paper API: fired when an anvil's inputs change; the result set goes to its slot 2.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class PrepareAnvilEvent extends Event {
    private final InventoryView view;

    public PrepareAnvilEvent(InventoryView view) {
        this.view = view;
    }

    public AnvilInventory getInventory() {
        return (AnvilInventory) view.getTopInventory();
    }

    public void setResult(ItemStack result) {
        getInventory().setItem(2, result);
    }
}
