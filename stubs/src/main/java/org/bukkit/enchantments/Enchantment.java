// Stand-in for the Paper API: enchantments.
package org.bukkit.enchantments;

public enum Enchantment {
    SILK_TOUCH, EFFICIENCY
}
