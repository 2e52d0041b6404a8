// Stand-in for the Paper API: the item and block types the plugin, its schematic and its tests use.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR, LAVA, STONE, TNT, OBSIDIAN, CHEST, BARRIER,
    SANDSTONE, CHISELED_SANDSTONE, CUT_SANDSTONE, SMOOTH_SANDSTONE, SANDSTONE_SLAB, SANDSTONE_STAIRS,
    GREEN_WOOL, RED_WOOL, TOTEM_OF_UNDYING, HONEYCOMB, CHORUS_FRUIT,
    DIAMOND, IRON_INGOT, BREAD, ENDER_PEARL, PAPER, CLOCK;

    public boolean isAir() {
        return this == AIR;
    }

    /** Blocks that can be stood on: all here but air, lava and the item-only types. */
    public boolean isSolid() {
        return switch (this) {
            case AIR, LAVA, TOTEM_OF_UNDYING, HONEYCOMB, CHORUS_FRUIT, DIAMOND, IRON_INGOT, BREAD, ENDER_PEARL, PAPER, CLOCK -> false;
            default -> true;
        };
    }

    public int getMaxStackSize() {
        return this == TOTEM_OF_UNDYING ? 1 : this == ENDER_PEARL ? 16 : 64;
    }

    public BlockData createBlockData() {
        return new BlockData(this);
    }
}
