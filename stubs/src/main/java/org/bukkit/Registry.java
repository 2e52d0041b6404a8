// Stand-in for the Paper API: registries by namespaced key; ATTRIBUTE knows minecraft:attack_damage.
package org.bukkit;

import java.util.Map;

import org.bukkit.attribute.Attribute;

/**
 * Only ATTRIBUTE exists, with one entry; Paper's Registry interface offers many registries.
 */
public final class Registry<T> {
    public static final Registry<Attribute> ATTRIBUTE =
            new Registry<>(Map.of(NamespacedKey.minecraft("attack_damage"), Attribute.ATTACK_DAMAGE));

    private final Map<NamespacedKey, T> entries;

    private Registry(Map<NamespacedKey, T> entries) {
        this.entries = entries;
    }

    public T getOrThrow(NamespacedKey key) {
        T value = entries.get(key);
        if (value == null) throw new IllegalArgumentException("No registry entry for " + key);
        return value;
    }
}
