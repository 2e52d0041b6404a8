// Stand-in for the Paper API: an entity of a stand-in world (spawned through World.spawn).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

/**
 * An entity held as plain fields: velocity and fire ticks are only stored, and nothing moves or
 * burns the entity as a running server would.
 */
public class Entity {
    private final UUID uuid = UUID.randomUUID();
    private Location location;
    private String customName;
    private Vector velocity = new Vector(0, 0, 0);
    private int fireTicks;
    private boolean dead;

    public UUID getUniqueId() {
        return uuid;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location location) {
        this.location = location.clone();
        return true;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public Vector getVelocity() {
        return velocity;
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int fireTicks) {
        this.fireTicks = fireTicks;
    }

    public void remove() {
        dead = true;
    }

    public boolean isDead() {
        return dead;
    }
}
