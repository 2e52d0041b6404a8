// Stand-in for the Paper API: entity types that World.spawnEntity makes.
package org.bukkit.entity;

public enum EntityType {
    BLOCK_DISPLAY(BlockDisplay.class), ARMOR_STAND(ArmorStand.class);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) {
        this.entityClass = entityClass;
    }

    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }
}
