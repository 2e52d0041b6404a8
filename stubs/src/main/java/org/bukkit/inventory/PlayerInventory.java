// Stand-in for the Paper API: a player's 36 storage slots and the off hand.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
    private ItemStack offHand;

    public PlayerInventory() {
        super(null, 36, "Inventory");
    }

    public ItemStack getItemInOffHand() {
        return offHand;
    }

    public void setItemInOffHand(ItemStack item) {
        offHand = item == null ? null : item.clone();
    }
}
