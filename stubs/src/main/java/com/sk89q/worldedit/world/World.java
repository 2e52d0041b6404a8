// Stand-in for WorldEdit: WorldEdit's view of a Bukkit world.
package com.sk89q.worldedit.world;

import com.sk89q.worldedit.math.BlockVector3;

import org.bukkit.Material;

public class World {
    private final org.bukkit.World world;

    public World(org.bukkit.World world) {
        this.world = world;
    }

    /**
     * Takes a Material; WorldEdit's setBlock takes a block state.
     */
    public void setBlock(BlockVector3 position, Material block) {
        world.getBlockAt(position.x(), position.y(), position.z()).setType(block);
    }
}
