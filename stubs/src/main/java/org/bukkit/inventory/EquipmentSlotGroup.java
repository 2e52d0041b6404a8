// Stand-in for the Paper API: where an attribute modifier applies.
package org.bukkit.inventory;

public enum EquipmentSlotGroup {
    OFFHAND
}
