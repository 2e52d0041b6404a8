// Stand-in for the Paper API: a world kept in memory. Blocks are air until set; entities are tracked;
// explosions are recorded (blowing blocks up is the engine's physics, not rebuilt); sounds and particles do nothing.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * Blocks and chunks are created on first lookup and kept for good, and getEntities drops dead
 * entities on each call.
 */
public class World {
    /** The world's floor: the highest block of an empty column. */
    public static final int MIN_HEIGHT = -64;

    public record Explosion(Location location, float power, boolean setFire, boolean breakBlocks) {}

    public final List<Explosion> explosions = new ArrayList<>();
    private final String name;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    private final Map<List<Integer>, Chunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), k -> new Block(this, x, y, z));
    }

    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public int getHighestBlockYAt(int x, int z) {
        return blocks.values().stream()
                .filter(b -> b.getX() == x && b.getZ() == z && !b.getType().isAir())
                .mapToInt(Block::getY).max().orElse(MIN_HEIGHT);
    }

    public int getMinHeight() {
        return MIN_HEIGHT;
    }

    /** An overworld's: blocks from MIN_HEIGHT up to 319. */
    public int getLogicalHeight() {
        return 384;
    }

    public Chunk getChunkAt(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(List.of(chunkX, chunkZ), k -> new Chunk());
    }

    <T extends Entity> T addEntity(T entity, Location location) {
        entity.teleport(location);
        entities.add(entity);
        return entity;
    }

    public <T extends Entity> T spawn(Location location, Class<T> type) {
        try {
            return addEntity(type.getDeclaredConstructor().newInstance(), location);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + type, e);
        }
    }

    public Entity spawnEntity(Location location, EntityType type) {
        return spawn(location, type.getEntityClass());
    }

    /** The live entities. */
    public List<Entity> getEntities() {
        entities.removeIf(Entity::isDead);
        return new ArrayList<>(entities);
    }

    /**
     * Checks entity positions against the box; Paper checks bounding boxes, so it also finds
     * entities reaching in from outside.
     */
    public List<Entity> getNearbyEntities(Location l, double x, double y, double z) {
        return getEntities().stream().filter(e -> {
            Location p = e.getLocation();
            return Math.abs(p.x() - l.x()) <= x && Math.abs(p.y() - l.y()) <= y && Math.abs(p.z() - l.z()) <= z;
        }).toList();
    }

    public boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks) {
        explosions.add(new Explosion(location.clone(), power, setFire, breakBlocks));
        return true;
    }

    /**
     * Drops exactly at the location; Paper adds a small random offset.
     */
    public Item dropItemNaturally(Location location, ItemStack item) {
        Item drop = spawn(location, Item.class);
        drop.setItemStack(item.clone());
        return drop;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {}

    /** Covers every spawnParticle overload: offsets, extra speed and particle data. */
    public void spawnParticle(Particle particle, Location location, int count, Object... offsetsAndData) {}
}
