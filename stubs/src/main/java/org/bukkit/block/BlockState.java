// Stand-in for the Paper API: a snapshot of a block.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.World;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public Location getLocation() {
        return block.getLocation();
    }

    public World getWorld() {
        return block.getWorld();
    }
}
