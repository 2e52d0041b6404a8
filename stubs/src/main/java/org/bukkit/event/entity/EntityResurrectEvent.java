// Stand-in for the Paper API: fired when a totem saves an entity from death.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;

public class EntityResurrectEvent extends Event {
    private final LivingEntity entity;

    public EntityResurrectEvent(LivingEntity entity) {
        this.entity = entity;
    }

    public LivingEntity getEntity() {
        return entity;
    }
}
