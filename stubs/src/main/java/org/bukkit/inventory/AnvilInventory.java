// Stand-in for the Paper API: an anvil's slots: 0 left, 1 right, 2 result.
package org.bukkit.inventory;

public class AnvilInventory extends Inventory {
    public AnvilInventory() {
        super(null, 3, "Repairing");
    }
}
