// Stand-in for the Paper API: a snapshot of a block: its type, written back by update.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class BlockState {
    private final Block block;
    private final Material type;

    public BlockState(Block block) {
        this.block = block;
        this.type = block.getType();
    }

    /** Sets the block back to this snapshot (always forced: the plugin only calls it so). */
    public boolean update(boolean force, boolean applyPhysics) {
        block.setType(type, applyPhysics);
        return true;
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
