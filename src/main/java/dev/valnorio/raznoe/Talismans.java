/*
 * Builds a named totem that adds attack damage while held in the off hand, and gives one to a
 * player. Its display name contains the word Modifikatori's talisman check looks for, so it can
 * also take modifiers.
 */
package dev.valnorio.raznoe;

import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Talismans implements Listener {

    public static ItemStack createDamageTalisman() {
        ItemStack item = new ItemStack(Material.TOTEM_OF_UNDYING);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.RED + "Талисман Урона");
            meta.setLore(Arrays.asList(
                    ChatColor.GRAY + "Когда в левой руке:",
                    ChatColor.DARK_RED + "+2 урона"
            ));
            // The hidden enchantment only adds the glint.
            meta.addEnchant(Enchantment.SILK_TOUCH, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

            // getOrThrow throws if the registry has no attack_damage attribute.
            Attribute attackDamage = Registry.ATTRIBUTE.getOrThrow(NamespacedKey.minecraft("attack_damage"));
            // Adds a flat 2.0 to attack damage, and only while the item is in the off-hand slot
            // group.
            AttributeModifier damageBoost = new AttributeModifier(
                    new NamespacedKey("myplugin", "damage_talisman"),
                    2.0,
                    AttributeModifier.Operation.ADD_NUMBER,
                    EquipmentSlotGroup.OFFHAND
            );

            meta.addAttributeModifier(attackDamage, damageBoost);

            item.setItemMeta(meta);
        }
        return item;
    }

    public static void giveDamageTalisman(Player player) {
        player.getInventory().addItem(createDamageTalisman());
    }
}
