// Stand-in for the Paper API: an entity with health (20 when spawned).
package org.bukkit.entity;

public class LivingEntity extends Entity {
    private double health = 20;

    public double getHealth() {
        return health;
    }

    public void damage(double amount, Entity source) {
        health = Math.max(0, health - amount);
    }
}
