// Stand-in for the Paper API: one block of a stand-in world, with its type, metadata and (for a chest) inventory.
package org.bukkit.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.Inventory;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One block of an in-memory world. Unlike Paper, setType ignores applyPhysics, setBlockData keeps
 * only the material, and breakNaturally drops nothing. Metadata holds one value per key rather
 * than one per plugin.
 */
public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    private final Map<String, FixedMetadataValue> metadata = new HashMap<>();
    Inventory inventory;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Chunk getChunk() {
        return world.getChunkAt(x >> 4, z >> 4);
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        setType(type, true);
    }

    public void setType(Material type, boolean applyPhysics) {
        if (type != Material.CHEST) inventory = null;
        this.type = type;
    }

    public BlockData getBlockData() {
        return type.createBlockData();
    }

    public void setBlockData(BlockData data, boolean applyPhysics) {
        setType(data.getMaterial(), applyPhysics);
    }

    public boolean breakNaturally() {
        if (type.isAir()) return false;
        setType(Material.AIR);
        return true;
    }

    public BlockState getState() {
        return type == Material.CHEST ? new Chest(this) : new BlockState(this);
    }

    public void setMetadata(String key, FixedMetadataValue value) {
        metadata.put(key, value);
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    public List<FixedMetadataValue> getMetadata(String key) {
        return metadata.containsKey(key) ? List.of(metadata.get(key)) : List.of();
    }

    public void removeMetadata(String key, JavaPlugin owner) {
        metadata.computeIfPresent(key, (k, v) -> v.getOwningPlugin() == owner ? null : v);
    }
}
