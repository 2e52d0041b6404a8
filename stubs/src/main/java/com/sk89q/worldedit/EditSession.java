// Stand-in for WorldEdit: an edit session that sets blocks straight into its world.
package com.sk89q.worldedit;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

import org.bukkit.Material;

public class EditSession implements AutoCloseable {
    private final World world;

    public EditSession(World world) {
        this.world = world;
    }

    public void setBlock(BlockVector3 position, Material block) {
        world.setBlock(position, block);
    }

    @Override
    public void close() {}
}
