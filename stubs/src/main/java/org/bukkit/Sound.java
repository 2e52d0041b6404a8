// Stand-in for the Paper API: sounds (the stand-in world plays none).
package org.bukkit;

public enum Sound {
    ENTITY_GENERIC_EXPLODE, BLOCK_CHAIN_PLACE, BLOCK_SAND_BREAK, ITEM_CHORUS_FRUIT_TELEPORT, ENTITY_WITHER_SPAWN
}
