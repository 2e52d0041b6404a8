/*
 * Covers the custom TNT, trapka, anvil modifier and chorus talisman by firing the events a server
 * would raise and then reading the world, the inventory and the chat. Custom TNT is primed when
 * placed and judged by the primed entity's name when it explodes; the trapka builds a temporary
 * sandstone room; the anvil adds the Хорус modifier to a damage talisman for 20 levels, and that
 * modifier makes a resurrection teleport the holder to open ground nearby.
 */
package dev.valnorio.raznoe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import dev.valnorio.ServerTest;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class RaznoeTest extends ServerTest {

    private <T extends Entity> List<T> entities(Class<T> type) {
        return world.getEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /**
     * The block is set to TNT before the event, as it stands after a real placement, and one tick
     * then passes so the plugin's follow-up work can run.
     */
    private void place(ItemStack item, Block block) {
        block.setType(Material.TNT);
        fire(new BlockPlaceEvent(block, item, player));
        ticks(1);
    }

    @Test
    void placedCustomTntIsPrimedWithItsNameAndARenamedPlainTntStaysABlock() {
        type(player, "givetnt");
        Block block = world.getBlockAt(5, -63, 5);
        place(player.getInventory().getItem(0), block);
        assertEquals(Material.AIR, block.getType());
        TNTPrimed tnt = entities(TNTPrimed.class).get(0);
        // The primed entity carries the display name without its colour code.
        assertEquals("Улучшенный динамит I", tnt.getCustomName());
        assertEquals(80, tnt.getFuseTicks());
        // It is spawned at the centre of the block in x and z, at the block's own height.
        assertEquals(new Location(world, 5.5, -63, 5.5), tnt.getLocation());

        ItemStack renamed = new ItemStack(Material.TNT);
        ItemMeta meta = renamed.getItemMeta();
        meta.setDisplayName("§aУлучшенный динамит I");
        renamed.setItemMeta(meta);
        Block plain = world.getBlockAt(8, -63, 8);
        place(renamed, plain);
        // A plain TNT given the same display name stays a block and primes nothing, so the plugin
        // tells its TNT apart by more than the display name.
        assertEquals(Material.TNT, plain.getType());
        assertEquals(1, entities(TNTPrimed.class).size());
    }

    @Test
    void eachCustomExplosionReplacesTheVanillaOneAndHurtsNearbyEntities() {
        String[] names = {"Улучшенный динамит I", "Улучшенный динамит II", "Улучшенный динамит III", "Огненный динамит", "Ядерный динамит"};
        float[] powers = {6, 10, 14, 12, 20};
        for (int i = 0; i < names.length; i++) {
            // Cases stand 100 blocks apart along x so each keeps its own cube and victim.
            Location at = new Location(world, 100 * i, 0, 0);
            for (int x = -2; x <= 2; x++)
                for (int y = -2; y <= 2; y++)
                    for (int z = -2; z <= 2; z++) world.getBlockAt(at.clone().add(x, y, z)).setType(Material.OBSIDIAN);
            TNTPrimed tnt = world.spawn(at, TNTPrimed.class);
            tnt.setCustomName(names[i]);
            LivingEntity victim = world.spawn(at.clone().add(3, 0, 0), LivingEntity.class);
            List<Block> blocks = new ArrayList<>(List.of(world.getBlockAt(at)));

            // Each custom charge cancels the normal explosion and clears its block list, then
            // makes one explosion of its own, read back by index i.
            assertTrue(fire(new EntityExplodeEvent(tnt, blocks)).isCancelled(), names[i]);
            assertTrue(blocks.isEmpty());
            assertEquals(powers[i], world.explosions.get(i).power(), names[i]);
            // Health starts at 20 and falls by the power: 14, 10, 6, 8 and 0 for the five names.
            assertEquals(Math.max(0, 20 - powers[i]), victim.getHealth(), names[i]);
            // Only the fire TNT sets the victim burning, for 120 ticks.
            assertEquals(i == 3 ? 120 : 0, victim.getFireTicks(), names[i]);
            // Only the nuclear TNT throws the victim, at a speed of exactly 3.
            assertEquals(i == 4 ? 3 : 0, victim.getVelocity().length(), 1e-9, names[i]);
            long obsidian = 0;
            for (int x = -2; x <= 2; x++)
                for (int y = -2; y <= 2; y++)
                    for (int z = -2; z <= 2; z++) if (world.getBlockAt(at.clone().add(x, y, z)).getType() == Material.OBSIDIAN) obsidian++;
            // Only the nuclear TNT removes obsidian, and the test accepts any amount left from 1
            // to 124.
            if (i == 4) assertTrue(obsidian > 0 && obsidian < 125, "obsidian left: " + obsidian);
            else assertEquals(125, obsidian);
        }
        assertFalse(fire(new EntityExplodeEvent(world.spawn(new Location(world, 0, 0, 0), TNTPrimed.class), new ArrayList<>())).isCancelled());
    }

    @Test
    void trapkaBuildsAnUnbreakableRoomThatCrumblesBackToTheOldBlocks() {
        type(player, "givetrapka");
        type(player, "givetrapka");
        ItemStack trapka = player.getInventory().getItem(0);
        player.teleport(new Location(world, 0.5, 10, 0.5));
        Block floor = world.getBlockAt(0, 9, 0);
        floor.setType(Material.STONE);
        Block wall = world.getBlockAt(2, 11, 0);
        Block chest = world.getBlockAt(-2, 11, 0);
        chest.setType(Material.CHEST);
        ((Chest) chest.getState()).getBlockInventory().setItem(0, new ItemStack(Material.DIAMOND));

        fire(new PlayerInteractEvent(player, Action.LEFT_CLICK_AIR, trapka));
        assertEquals(Material.STONE, floor.getType());
        assertEquals(2, trapka.getAmount());

        fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, trapka));
        assertEquals(1, trapka.getAmount());
        // Floor under the player, a wall two blocks to the side, a ceiling at 13 and a far corner
        // at 14 must all be sandstone of some kind.
        for (Block b : List.of(floor, wall, world.getBlockAt(0, 13, 0), world.getBlockAt(-2, 14, 2))) {
            assertTrue(b.getType().name().contains("SANDSTONE"), b.getType().name());
        }
        assertEquals(Material.AIR, world.getBlockAt(0, 10, 0).getType());
        assertEquals(6, entities(BlockDisplay.class).size());
        // Room blocks cannot be broken while the trapka stands.
        assertTrue(fire(new BlockBreakEvent(wall, player)).isCancelled());

        // After 802 ticks the room and its six displays remain; on tick 803 the old blocks return,
        // the chest keeps its diamond and the displays vanish.
        ticks(802);
        assertEquals(6, entities(BlockDisplay.class).size());
        ticks(1);
        assertEquals(Material.STONE, floor.getType());
        assertEquals(Material.AIR, wall.getType());
        assertEquals(new ItemStack(Material.DIAMOND), ((Chest) chest.getState()).getBlockInventory().getItem(0));
        assertTrue(entities(BlockDisplay.class).isEmpty());
        assertEquals("§cТрапка рассыпалась!", lastMessage(player));
        wall.setType(Material.SANDSTONE);
        assertFalse(fire(new BlockBreakEvent(wall, player)).isCancelled());
    }

    /** Talisman left, two Хорус right: the anvil view and its prepared result in slot 2. */
    private InventoryView anvilWithChorusResult(ItemStack talisman) {
        AnvilInventory anvil = new AnvilInventory();
        anvil.setItem(0, talisman);
        anvil.setItem(1, new Modifikatori(plugin).createChorusModifier());
        // Two modifiers, so the check after taking the result can show only one is used up.
        anvil.getItem(1).setAmount(2);
        InventoryView view = player.openInventory(anvil);
        fire(new PrepareAnvilEvent(view));
        return view;
    }

    @Test
    void anvilAddsChorusAndTakingItCostsTwentyLevels() {
        InventoryView view = anvilWithChorusResult(Talismans.createDamageTalisman());
        ItemStack result = view.getTopInventory().getItem(2);
        // The chosen modifier is stored as the string chorus under the plugin's modifiers key.
        assertEquals("chorus", result.getItemMeta().getPersistentDataContainer()
                .get(new NamespacedKey(plugin, "modifiers"), PersistentDataType.STRING));
        // The talisman's own lore is kept and a modifiers section is added below it.
        assertEquals(List.of("§7Когда в левой руке:", "§4+2 урона", "§6Модификаторы:", "§d- Хорус"), result.getItemMeta().getLore());

        player.setLevel(19);
        // At 19 levels the take is refused: levels are kept, slot 2 is cleared and nothing reaches
        // the inventory.
        assertTrue(fire(new InventoryClickEvent(view, 2)).isCancelled());
        assertEquals("§cДля наложения модификатора требуется 20 уровней!", lastMessage(player));
        assertEquals(19, player.getLevel());
        assertNull(view.getTopInventory().getItem(2));
        assertNull(player.getInventory().getItem(0));

        view = anvilWithChorusResult(Talismans.createDamageTalisman());
        player.setLevel(40);
        fire(new InventoryClickEvent(view, 2));
        assertEquals(20, player.getLevel());
        assertEquals(result, player.getInventory().getItem(0));
        // The anvil inputs are consumed a tick later: the talisman is gone and one of the two
        // modifiers stays.
        ticks(1);
        assertNull(view.getTopInventory().getItem(0));
        assertEquals(1, view.getTopInventory().getItem(1).getAmount());
        assertNull(view.getTopInventory().getItem(2));

        // Applying Хорус to a talisman that already has it is neither refused nor charged.
        assertFalse(fire(new InventoryClickEvent(anvilWithChorusResult(result), 2)).isCancelled());
        assertEquals(20, player.getLevel());

        // All 36 main slots are filled so the result cannot fit.
        for (int slot = 0; slot < 36; slot++) player.getInventory().setItem(slot, new ItemStack(Material.STONE, 64));
        fire(new InventoryClickEvent(anvilWithChorusResult(Talismans.createDamageTalisman()), 2));
        // 20 levels pay for the take, leaving 0, and the result drops as an item entity.
        assertEquals(0, player.getLevel());
        assertEquals(result, entities(Item.class).get(0).getItemStack());
        assertEquals("§eВаш инвентарь полон, предмет выпал рядом!", lastMessage(player));
    }

    @Test
    void chorusTalismanTeleportsItsSavedHolderToSolidGroundWithinTwentyBlocks() {
        player.teleport(new Location(world, 0.5, 10, 0.5));
        player.getInventory().setItemInOffHand(Talismans.createDamageTalisman());
        fire(new EntityResurrectEvent(player));
        ticks(1);
        assertEquals(new Location(world, 0.5, 10, 0.5), player.getLocation());

        player.getInventory().setItemInOffHand(anvilWithChorusResult(Talismans.createDamageTalisman()).getTopInventory().getItem(2));
        // ground under every spot: lava, then stone under a roof at the top, then stone in the open
        Material[][] groundAndRoof = {{Material.LAVA, Material.AIR}, {Material.STONE, Material.STONE}, {Material.STONE, Material.AIR}};
        for (int i = 0; i < 3; i++) {
            for (int x = -20; x <= 20; x++) {
                for (int z = -20; z <= 20; z++) {
                    world.getBlockAt(x, 9, z).setType(groundAndRoof[i][0]);
                    world.getBlockAt(x, 319, z).setType(groundAndRoof[i][1]);
                }
            }
            fire(new EntityResurrectEvent(player));
            ticks(1);
            // The first two setups must fail with the warning; only the third gives a valid spot.
            if (i < 2) assertEquals("§cНе удалось найти безопасную точку для телепорта.", lastMessage(player));
        }
        Location to = player.getLocation();
        // The player ends standing on the stone layer at 9, within 20 blocks of the start in x and
        // z, inside air.
        assertEquals(10, to.getBlockY());
        assertTrue(Math.abs(to.x() - 0.5) <= 20 && Math.abs(to.z() - 0.5) <= 20, to.toString());
        assertTrue(to.getBlock().getType().isAir());
    }
}
