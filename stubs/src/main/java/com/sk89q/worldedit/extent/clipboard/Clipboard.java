// Stand-in for WorldEdit: blocks copied from a cuboid region, with the origin they are pasted around.
package com.sk89q.worldedit.extent.clipboard;

import java.util.LinkedHashMap;
import java.util.Map;

import com.sk89q.worldedit.math.BlockVector3;

import org.bukkit.Material;

public class Clipboard {
    private final Map<BlockVector3, Material> blocks = new LinkedHashMap<>();
    private final BlockVector3 origin;

    public Clipboard(BlockVector3 origin) {
        this.origin = origin;
    }

    /** Every position of the region, air included. */
    public Iterable<BlockVector3> getRegion() {
        return blocks.keySet();
    }

    public BlockVector3 getOrigin() {
        return origin;
    }

    public Material getBlock(BlockVector3 position) {
        return blocks.getOrDefault(position, Material.AIR);
    }

    public void setBlock(BlockVector3 position, Material block) {
        blocks.put(position, block);
    }
}
