/*
 * Exercises the event system through its /event menu: slot 0 starts an event, 1 stops automatic
 * events, 2 teleports, 3 prints info, 4 opens the loot editor, 5 adds chest time and 26 closes the
 * menu. startEvent parses an event's position from the newest announcement line, and the at and
 * chestOf helpers find the pasted platform and chest relative to it. Timing is checked by
 * advancing the scheduler in ticks, 20 to a second, so the chest opening, the cleanup and the
 * hourly start are pinned to exact tick counts.
 */
package dev.valnorio.eventsystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dev.valnorio.ServerTest;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class EventSystemTest extends ServerTest {
    /**
     * Groups 1 to 3 capture the block coordinates after world:, so a line ending in
     * §fworld:12,-60,-7 yields x 12, y -60, z -7.
     */
    private static final Pattern HEADER = Pattern.compile("\\[EVENT] .*на координатах §fworld:(-?\\d+),(-?\\d+),(-?\\d+)");
    /**
     * ItemStack equality also compares amounts, so a chest slot passes only if it holds one of
     * these stacks in exactly this count.
     */
    private static final List<ItemStack> DEFAULT_LOOT = List.of(
            new ItemStack(Material.DIAMOND, 3), new ItemStack(Material.IRON_INGOT, 5), new ItemStack(Material.BREAD, 8));

    private InventoryClickEvent click(int slot) {
        return fire(new InventoryClickEvent(player.getOpenInventory(), slot));
    }

    /** Starts an event from the menu and returns where it was announced. */
    private Location startEvent() {
        type(player, "event");
        click(0);
        // reduce keeps the last match, so after several starts the newest event's position is
        // returned; orElseThrow fails the test if none was announced.
        Matcher m = HEADER.matcher(player.messages.stream().filter(HEADER.asPredicate()).reduce((a, b) -> b).orElseThrow());
        assertTrue(m.find());
        return new Location(world, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
    }

    private Block at(Location eventLocation, int dx, int dy, int dz) {
        return eventLocation.clone().add(dx, dy, dz).getBlock();
    }

    private Inventory chestOf(Location eventLocation) {
        // The chest stands two blocks above the announced spot, one above the sandstone layer
        // checked at dy 1.
        return ((Chest) at(eventLocation, 0, 2, 0).getState()).getBlockInventory();
    }

    private List<ArmorStand> holograms() {
        return world.getEntities().stream().filter(ArmorStand.class::isInstance).map(ArmorStand.class::cast).toList();
    }

    private long announcements() {
        return player.messages.stream().filter(HEADER.asPredicate()).count();
    }

    @Test
    void eventCommandOpensTheMenuForPlayersWithThePermission() {
        type(player, "event");
        assertEquals("Event Manager", player.getOpenInventory().getTitle());

        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "event");
        assertEquals(List.of("Только игроки!"), Bukkit.getConsoleSender().messages);

        Player guest = Bukkit.addPlayer("Guest");
        // Guest is neither op nor given any permission yet still opens the menu; only an explicit
        // false value, as for Banned, refuses.
        type(guest, "event");
        assertEquals("Event Manager", guest.getOpenInventory().getTitle());
        Player banned = Bukkit.addPlayer("Banned");
        banned.addAttachment(plugin, "huinautils.event", false);
        type(banned, "event");
        assertNull(banned.getOpenInventory());
        assertEquals("§cНет прав!", lastMessage(banned));
    }

    @Test
    void startedEventIsProtectedLockedThenFilledAndCleanedUp() {
        Location event = startEvent();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) assertEquals(Material.SANDSTONE, at(event, dx, 1, dz).getType());
        }
        assertEquals(Material.CHEST, at(event, 0, 2, 0).getType());
        assertTrue(player.titles.get(0).startsWith("§eexample"));

        assertTrue(fire(new BlockBreakEvent(at(event, 1, 1, 1), player)).isCancelled());
        assertEquals("§cЭтот блок защищён и часть ивента.", lastMessage(player));
        assertNull(player.openInventory(chestOf(event)));
        assertEquals("§cСундук пока закрыт. Ожидайте таймер.", lastMessage(player));
        // 01:40 is the default 100 second wait before the chest opens.
        assertEquals("§eОткрытие: §f01:40", holograms().get(0).getCustomName());

        // 2020 ticks: the 100 seconds of countdown plus one more second so the hologram has
        // switched to its opened text.
        ticks(100 * 20 + 20);
        assertEquals("§a§lОткрыто!", holograms().get(0).getCustomName());
        assertNotNull(player.openInventory(chestOf(event)));
        for (int slot = 0; slot < 27; slot++) {
            ItemStack loot = chestOf(event).getItem(slot);
            assertTrue(loot == null || DEFAULT_LOOT.contains(loot), "not from the loot table: " + loot);
        }

        // 999 ticks later the chest still stands; the next tick, 50 seconds after the check above,
        // must remove chest, platform and holograms.
        ticks(50 * 20 - 1);
        assertEquals(Material.CHEST, at(event, 0, 2, 0).getType());
        ticks(1);
        assertEquals(Material.AIR, at(event, 0, 2, 0).getType());
        assertEquals(Material.AIR, at(event, 1, 1, 1).getType());
        assertTrue(holograms().isEmpty());
        assertFalse(fire(new BlockBreakEvent(at(event, 1, 1, 1), player)).isCancelled());
    }

    @Test
    void missingSchematicPastesNothing() {
        // delete returns true only if the file existed, so enabling the plugin must have placed
        // example.schem in its data folder.
        assertTrue(new File(plugin.getDataFolder(), "schematics/example.schem").delete());
        Location event = startEvent();
        assertTrue(log.stream().anyMatch(line -> line.startsWith("Схема не найдена")));
        // A highest block of -64 in the event's column shows nothing was pasted there.
        assertEquals(-64, world.getHighestBlockYAt(event.getBlockX(), event.getBlockZ()));
        assertTrue(holograms().isEmpty());
    }

    @Test
    void automaticEventsStartEveryIntervalUntilStopped() {
        // 72000 ticks is one hour; one tick short of it there is still no announcement, and on the
        // hour exactly one.
        ticks(20L * 60 * 60 - 1);
        assertEquals(0, announcements());
        ticks(1);
        assertEquals(1, announcements());

        type(player, "event");
        click(1);
        assertEquals("§cИвенты остановлены.", lastMessage(player));
        ticks(20L * 60 * 60);
        assertEquals(1, announcements());
    }

    @Test
    void menuTeleportsShowsInfoAddsChestTimeAndCloses() {
        type(player, "event");
        click(2);
        assertEquals("§cИвент не запущен.", lastMessage(player));

        click(5);
        // Slot 5 adds 30 seconds to the default 100, giving 130, which the next event's hologram
        // shows as 02:10.
        assertEquals("§eТеперь время ожидания сундука: 130 сек", lastMessage(player));
        Location event = startEvent();
        assertEquals("§eОткрытие: §f02:10", holograms().get(0).getCustomName());
        click(2);
        assertEquals(event.clone().add(0.5, 1, 0.5), player.getLocation());

        int before = player.messages.size();
        click(3);
        assertEquals(List.of("§6Схема: example.schem", "§6Название: example",
                "§6Локация: world:" + event.getBlockX() + "," + event.getBlockY() + "," + event.getBlockZ(),
                "§6Таймер сундука: 130 сек"), player.messages.subList(before, player.messages.size()));

        assertTrue(click(26).isCancelled());
        assertNull(player.getOpenInventory());
    }

    @Test
    void lootEditorSetsChancesByChatSavesForTheNextChestAndCancelKeepsTheTable() {
        type(player, "event");
        click(4);
        assertEquals("Event Loot Editor", player.getOpenInventory().getTitle());
        // Each loot item in the editor shows its chance in the lore; the first starts at 10.0.
        assertEquals(List.of("§7Шанс: 10.0"), player.getOpenInventory().getTopInventory().getItem(0).getItemMeta().getLore());
        click(33);
        player.closeInventory();
        // After slot 33 the awaited chat line is cancelled, keeping it out of chat, and its values
        // go to the loot items in order.
        assertTrue(fire(new AsyncPlayerChatEvent(player, "100, 0, 100")).isCancelled());
        assertEquals("§aШансы установлены. Нажмите Save в GUI, чтобы сохранить лут.", lastMessage(player));
        // closeInventory left no view open and the Save click needs the editor again, so a tick
        // passes for it to be reopened.
        ticks(1);
        click(34);
        assertEquals("§aЛут сохранён.", lastMessage(player));
        assertNull(player.getOpenInventory());

        Location event = startEvent();
        ticks(100 * 20 + 20);
        List<ItemStack> loot = new ArrayList<>();
        for (int slot = 0; slot < 27; slot++) if (chestOf(event).getItem(slot) != null) loot.add(chestOf(event).getItem(slot));
        // Chances 100, 0 and 100 give exactly the diamonds then the bread, never the iron, in the
        // chest's slot order.
        assertEquals(List.of(DEFAULT_LOOT.get(0), DEFAULT_LOOT.get(2)), loot);

        type(player, "event");
        click(4);
        click(33);
        fire(new AsyncPlayerChatEvent(player, "5"));
        // Slot 35 closes without saving, so the typed 5 is dropped and reopening shows the saved
        // 100.0 and 0.0.
        click(35);
        assertEquals("§cРедактор лута закрыт без сохранения.", lastMessage(player));
        type(player, "event");
        click(4);
        Inventory editor = player.getOpenInventory().getTopInventory();
        assertEquals(List.of("§7Шанс: 100.0"), editor.getItem(0).getItemMeta().getLore());
        assertEquals(List.of("§7Шанс: 0.0"), editor.getItem(1).getItemMeta().getLore());
        assertFalse(fire(new AsyncPlayerChatEvent(player, "not awaited")).isCancelled());
    }

    @Test
    void aNewEventRemovesThePreviousOneWhoseCleanupThenSparesIt() {
        Location first = startEvent();
        ticks(100 * 20 + 20);
        player.openInventory(chestOf(first));
        Location second = startEvent();
        assertEquals(Material.AIR, at(first, 0, 2, 0).getType());
        // 1000 ticks on, the first event's cleanup falls due; it must leave the second chest and
        // its single hologram standing.
        ticks(50 * 20);
        assertEquals(Material.CHEST, at(second, 0, 2, 0).getType());
        assertEquals(1, holograms().size());
    }

    @Test
    void disableCleansTheEventUpAndUnregistersItsHandlers() {
        Location event = startEvent();
        ((EventSystem) plugin.getCommand("event").getExecutor()).disable();
        assertEquals(Material.AIR, at(event, 0, 2, 0).getType());
        assertTrue(holograms().isEmpty());

        type(player, "event");
        int before = player.messages.size();
        // After disable the menu's handlers no longer react: the info click is neither cancelled
        // nor answered.
        assertFalse(click(3).isCancelled());
        assertEquals(before, player.messages.size());
    }
}
