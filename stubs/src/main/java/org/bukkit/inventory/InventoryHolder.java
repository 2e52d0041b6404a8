// Stand-in for the Paper API: what owns an inventory (a chest block here).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
