/*
 * Checks the plugin's start-up and its four give commands on the server and op player that
 * ServerTest prepares before each test. Each give test runs the command as the player, then
 * inspects the items placed from slot 0 of the empty inventory and the last chat line sent back.
 * Start-up is judged from the logger lines gathered in log and from the executor bound to the
 * event command.
 */
package dev.valnorio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import dev.valnorio.eventsystem.EventSystem;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class HuinaUtilsTest extends ServerTest {

    @Test
    void enableRegistersTheEventCommandAndDisableLogs() {
        // Exact list equality means enabling logs these two lines and nothing more; lines logged
        // while loading are not seen, since the handler is attached only after loadPlugin.
        assertEquals(List.of("HuinaUtils включён!", "EventSystem подключён."), log);
        assertInstanceOf(EventSystem.class, plugin.getCommand("event").getExecutor());

        Bukkit.getPluginManager().disablePlugin(plugin);
        // Only the newest line is checked, because log still holds the two enable lines before it.
        assertEquals("HuinaUtils выключен!", log.get(log.size() - 1));
    }

    @Test
    void giveTntGivesFiveCustomTntsAndRefusesTheConsole() {
        type(player, "givetnt");
        assertEquals("§aВы получили набор кастомных динамитов!", lastMessage(player));
        // Row i is expected in inventory slot i, so the five TNTs must arrive in exactly this
        // order.
        String[][] expected = {
                {"§aУлучшенный динамит I", "x3 мощнее обычного"},
                {"§bУлучшенный динамит II", "x5 мощнее обычного"},
                {"§9Улучшенный динамит III", "x7 мощнее обычного"},
                {"§cОгненный динамит", "Огненный взрыв"},
                {"§4Ядерный динамит", "⚠ Может ломать обсидиан (шанс 20%)"}};
        for (int slot = 0; slot < expected.length; slot++) {
            ItemStack tnt = player.getInventory().getItem(slot);
            assertEquals(Material.TNT, tnt.getType());
            assertEquals(expected[slot][0], tnt.getItemMeta().getDisplayName());
            assertEquals(List.of(expected[slot][1]), tnt.getItemMeta().getLore());
        }

        // The console's whole message list is compared, so the refusal must be the only line it
        // receives.
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "givetnt");
        assertEquals(List.of("§cКоманда доступна только игрокам!"), Bukkit.getConsoleSender().messages);
    }

    @Test
    void giveTalismanGivesATotemWithTwoAttackDamageInTheOffHand() {
        type(player, "givetalisman");
        ItemMeta meta = player.getInventory().getItem(0).getItemMeta();
        assertEquals(Material.TOTEM_OF_UNDYING, player.getInventory().getItem(0).getType());
        assertEquals("§cТалисман Урона", meta.getDisplayName());
        AttributeModifier modifier = meta.getAttributeModifiers(Attribute.ATTACK_DAMAGE).get(0);
        assertEquals(2.0, modifier.amount());
        // OFFHAND ties the +2 attack damage to the item being held in the off hand.
        assertEquals(EquipmentSlotGroup.OFFHAND, modifier.slotGroup());
        assertEquals("§aВы получили §cТалисман Урона§a!", lastMessage(player));
    }

    @Test
    void giveTrapkaGivesAMarkedHoneycomb() {
        type(player, "givetrapka");
        ItemStack trapka = player.getInventory().getItem(0);
        assertEquals(Material.HONEYCOMB, trapka.getType());
        assertEquals("§6Трапка", trapka.getItemMeta().getDisplayName());
        // The mark is the integer 1 stored under the key trapki_item in the plugin's own
        // namespace.
        assertEquals(1, trapka.getItemMeta().getPersistentDataContainer()
                .get(new NamespacedKey(plugin, "trapki_item"), PersistentDataType.INTEGER));
        assertEquals("§eВы получили Трапку!", lastMessage(player));
    }

    @Test
    void giveModifiersGivesTheChorusModifier() {
        type(player, "givemodifiers");
        ItemStack modifier = player.getInventory().getItem(0);
        assertEquals(Material.CHORUS_FRUIT, modifier.getType());
        assertEquals("§dМодификатор: Хорус", modifier.getItemMeta().getDisplayName());
        // An empty slot 1 shows only one modifier is handed out.
        assertNull(player.getInventory().getItem(1));
        assertTrue(lastMessage(player).contains("Выданы все доступные модификаторы."));
    }
}
