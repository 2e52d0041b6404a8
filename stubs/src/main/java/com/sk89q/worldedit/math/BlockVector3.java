// Stand-in for WorldEdit: an integer block position.
package com.sk89q.worldedit.math;

public record BlockVector3(int x, int y, int z) {
    public BlockVector3 add(int dx, int dy, int dz) {
        return new BlockVector3(x + dx, y + dy, z + dz);
    }

    public BlockVector3 subtract(BlockVector3 other) {
        return add(-other.x, -other.y, -other.z);
    }

    public Vector3 toVector3() {
        return new Vector3(x, y, z);
    }
}
