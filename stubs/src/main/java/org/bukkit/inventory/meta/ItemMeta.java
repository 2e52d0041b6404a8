// Stand-in for the Paper API: an item's name, lore, enchantments, flags, attribute modifiers and persistent data.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Item meta held as plain fields. Unlike Paper, addEnchant always stores the level and ignores
 * both the enchantment's level range and ignoreLevelRestriction, and addAttributeModifier accepts
 * a modifier that is already present.
 */
public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = new LinkedHashSet<>();
    private Map<Attribute, List<AttributeModifier>> attributes = new HashMap<>();
    private PersistentDataContainer data = new PersistentDataContainer();

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    /** A new mutable list, or null when there is no lore. */
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return !Integer.valueOf(level).equals(enchants.put(enchantment, level));
    }

    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(Arrays.asList(itemFlags));
    }

    public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        return attributes.computeIfAbsent(attribute, a -> new ArrayList<>()).add(modifier);
    }

    public List<AttributeModifier> getAttributeModifiers(Attribute attribute) {
        return new ArrayList<>(attributes.getOrDefault(attribute, List.of()));
    }

    /** This meta's own container: what is set on it stays with the meta. */
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    private List<Object> state() {
        return Arrays.asList(displayName, lore, enchants, flags, attributes, data);
    }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.setLore(lore);
        copy.enchants = new LinkedHashMap<>(enchants);
        copy.flags = new LinkedHashSet<>(flags);
        attributes.forEach((a, list) -> copy.attributes.put(a, new ArrayList<>(list)));
        copy.data = data.copy();
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && state().equals(m.state());
    }

    @Override
    public int hashCode() {
        return state().hashCode();
    }

    @Override
    public String toString() {
        return state().toString();
    }
}
