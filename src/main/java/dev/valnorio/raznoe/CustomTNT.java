/*
 * Hands players five named TNT items and turns a placed one into primed TNT one tick later. When
 * that TNT explodes, the vanilla blast is replaced with particle animations plus a per-type
 * explosion and extra entity damage. The plain item name is the shared key: TEMPLATES holds item
 * looks, powerLevels holds blast power, and onPlace writes the name onto the primed entity so
 * onExplode can switch on it. Scheduled work runs against HuinaUtils.getInstance, so the plugin
 * must already be enabled.
 */
package dev.valnorio.raznoe;

import dev.valnorio.HuinaUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class CustomTNT implements Listener {

    /**
     * Insertion order is kept, so giveAllTNT hands the items out in the order they are put below.
     * Keys are names without color codes, matching what ChatColor.stripColor yields in onPlace.
     */
    private static final Map<String, ItemStack> TEMPLATES = new LinkedHashMap<>();

    static {
        TEMPLATES.put("Улучшенный динамит I", createTNT("Улучшенный динамит I", ChatColor.GREEN, "x3 мощнее обычного"));
        TEMPLATES.put("Улучшенный динамит II", createTNT("Улучшенный динамит II", ChatColor.AQUA, "x5 мощнее обычного"));
        TEMPLATES.put("Улучшенный динамит III", createTNT("Улучшенный динамит III", ChatColor.BLUE, "x7 мощнее обычного"));
        TEMPLATES.put("Огненный динамит", createTNT("Огненный динамит", ChatColor.RED, "Огненный взрыв"));
        TEMPLATES.put("Ядерный динамит", createTNT("Ядерный динамит", ChatColor.DARK_RED, "⚠ Может ломать обсидиан (шанс 20%)"));
    }

    /**
     * Filled per instance in the constructor. A name missing here is never primed by onPlace, and
     * onExplode's default branch falls back to power 6 for it.
     */
    private final Map<String, Integer> powerLevels = new HashMap<>();
    private final Random random = new Random();

    /**
     * Конструктор: задаёт уровни взрывной мощности для каждого типа динамита.
     */
    public CustomTNT() {
        powerLevels.put("Улучшенный динамит I", 6);
        powerLevels.put("Улучшенный динамит II", 10);
        powerLevels.put("Улучшенный динамит III", 14);
        // The fire and nuclear cases in onExplode use their own literal powers, so these two
        // entries only let such items pass the placement check.
        powerLevels.put("Огненный динамит", 12);
        powerLevels.put("Ядерный динамит", 20);
    }

    /**
     * Создаёт предмет TNT с заданным названием, цветом и описанием.
     */
    public static ItemStack createTNT(String name, ChatColor color, String... description) {
        ItemStack tnt = new ItemStack(Material.TNT, 1);
        ItemMeta meta = tnt.getItemMeta();
        // Without meta the stack stays plain TNT, and matchesTemplate then returns false for items
        // named like it.
        if (meta != null) {
            meta.setDisplayName(color + name);
            meta.setLore(Arrays.asList(description));
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            tnt.setItemMeta(meta);
        }
        return tnt;
    }

    /**
     * Выдаёт игроку полный набор кастомных динамитов.
     */
    public static void giveAllTNT(Player p) {
        // Each template is cloned, so the shared static stacks are never the ones placed in an
        // inventory.
        p.getInventory().addItem(
                TEMPLATES.values().stream().map(ItemStack::clone).toArray(ItemStack[]::new)
        );
    }

    /**
     * Проверяет, что предмет совпадает с выданным кастомным динамитом
     * (цветное название и описание), а не просто переименован.
     */
    private static boolean matchesTemplate(String name, ItemMeta meta) {
        ItemStack template = TEMPLATES.get(name);
        if (template == null) return false;
        ItemMeta expected = template.getItemMeta();
        if (expected == null) return false;
        // Both the colored display name and the whole lore list must equal the template's. A
        // rename to the same plain text has no color code, so it fails the first comparison.
        return Objects.equals(meta.getDisplayName(), expected.getDisplayName())
                && Objects.equals(meta.getLore(), expected.getLore());
    }

    /**
     * Обработчик установки блока TNT.
     * Через 1 тик заменяет блок на взрывающийся TNT с кастомными свойствами.
     */
    @EventHandler
    public void onPlace(BlockPlaceEvent e) {
        ItemStack item = e.getItemInHand();
        if (item == null || !item.hasItemMeta()) return;

        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) return;

        // Stripping colors gives the plain key used by powerLevels and TEMPLATES.
        String name = ChatColor.stripColor(meta.getDisplayName());
        if (!powerLevels.containsKey(name) || !matchesTemplate(name, meta)) {
            return;
        }

        Block block = e.getBlockPlaced();
        Location loc = block.getLocation();

        // The swap to primed TNT runs one tick later, outside the place event; the block and
        // location are captured beforehand for that task.
        Bukkit.getScheduler().runTaskLater(HuinaUtils.getInstance(), () -> {
            block.setType(Material.AIR);
            // add changes loc itself, shifting it to the block's center on x and z before
            // spawning.
            TNTPrimed tnt = loc.getWorld().spawn(loc.add(0.5, 0, 0.5), TNTPrimed.class);
            // The custom name is the only thing that links this entity to its type in onExplode.
            tnt.setCustomName(name);
            // 80 ticks at 20 ticks per second give 4 seconds.
            tnt.setFuseTicks(80); // 4 секунды
        }, 1L);
    }

    /**
     * Обработчик взрыва кастомного TNT.
     * Расчитывает силу взрыва, отбрасывание сущностей, частицы и повреждения.
     */
    @EventHandler
    public void onExplode(EntityExplodeEvent e) {
        if (!(e.getEntity() instanceof TNTPrimed tnt)) return;
        // Any primed TNT with any custom name gets past here. A name that is not one of the five
        // reaches the default case with power 6.
        if (tnt.getCustomName() == null) return;

        String name = tnt.getCustomName();
        Location loc = tnt.getLocation();
        World world = tnt.getWorld();

        // Cancelling and clearing the block list drop the vanilla blast; the createExplosion calls
        // in the switch produce the actual damage.
        e.setCancelled(true);
        e.blockList().clear();

        world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 6f, 1f);
        // The arguments after the location are count, x/y/z spread and speed.
        world.spawnParticle(Particle.FLAME, loc, 200, 2, 2, 2, 0.1);
        world.spawnParticle(Particle.LARGE_SMOKE, loc, 300, 2, 2, 2, 0.2);
        world.spawnParticle(Particle.CLOUD, loc, 200, 3, 1.5, 3, 0.01);

        Particle.DustOptions dustWhite = new Particle.DustOptions(Color.fromRGB(240, 240, 240), 2.5f);

        // задача: ядро дыма (внутреннее облачко)
        new BukkitRunnable() {
            // Stops once tick exceeds 40, so it runs 41 times every 2 ticks, about 82 ticks in
            // all.
            int tick = 0;

            @Override
            public void run() {
                if (tick > 40) {
                    cancel();
                    return;
                }

                // At tick 40 the rings sit 8 blocks up with radius 5.
                double height = tick * 0.2;   // подъём
                double radius = 1.0 + tick * 0.1; // маленьким ядром

                // The inner ring has 18 points every 20 degrees at half the radius; the outer loop
                // below places 36 points every 10 degrees at the full radius.
                for (int angle = 0; angle < 360; angle += 20) {
                    double rad = Math.toRadians(angle);
                    double x = Math.cos(rad) * (radius * 0.5);
                    double z = Math.sin(rad) * (radius * 0.5);

                    // A count of 0 with zero offsets puts one particle at exactly that point.
                    world.spawnParticle(Particle.DUST,
                            loc.clone().add(x, height, z),
                            0, 0, 0, 0, dustWhite);
                }

                for (int angle = 0; angle < 360; angle += 10) {
                    double rad = Math.toRadians(angle);
                    double x = Math.cos(rad) * radius;
                    double z = Math.sin(rad) * radius;

                    world.spawnParticle(Particle.DUST,
                            loc.clone().add(x, height, z),
                            0, 0, 0, 0, dustWhite);
                }

                tick++;
            }
        }.runTaskTimer(HuinaUtils.getInstance(), 0L, 2L);

        // задача: земляная "полоса" вокруг эпицентра
        var groundRing = new Runnable() {
            int tick = 0;
            // Cancellation only happens when tick reaches 21, long after setTaskId has stored the
            // id from runTaskTimer.
            int taskId;

            @Override
            public void run() {
                if (tick > 20) {
                    Bukkit.getScheduler().cancelTask(taskId);
                    return;
                }

                // The radius grows 0.6 blocks per run, from 0 at the first run to 12 at tick 20.
                double radius = tick * 0.6; // расширяем полосу

                for (int angle = 0; angle < 360; angle += 10) {
                    double rad = Math.toRadians(angle);
                    double x = Math.cos(rad) * radius;
                    double z = Math.sin(rad) * radius;

                    // земляной эффект
                    world.spawnParticle(Particle.CLOUD,
                            loc.clone().add(x, 0.1, z),
                            0, 0, 0, 0);
                }

                tick++;
            }

            private void setTaskId(int id) {
                taskId = id;
            }
        };
        // Scheduled every tick with no delay; the returned task's id is handed back so the
        // runnable can cancel itself.
        groundRing.setTaskId(Bukkit.getScheduler().runTaskTimer(HuinaUtils.getInstance(), groundRing, 0L, 1L).getTaskId());

        switch (name) {
            case "Огненный динамит" -> {
                // The booleans set fire and break blocks.
                world.createExplosion(loc, 12f, true, true);
                // Inside an 8-block box, each living entity burns for 120 ticks (6 seconds) and
                // takes 12 extra damage credited to the TNT, on top of the blast.
                for (Entity entity : world.getNearbyEntities(loc, 8, 8, 8)) {
                    if (entity instanceof LivingEntity le) {
                        le.setFireTicks(120);
                        le.damage(12, tnt);
                    }
                }
            }
            case "Ядерный динамит" -> {
                world.createExplosion(loc, 20f, true, true);
                world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 10f, 0.5f);

                for (Entity entity : world.getNearbyEntities(loc, 16, 16, 16)) {
                    if (entity instanceof LivingEntity le) {
                        le.damage(20, tnt);
                        // The velocity points from the center toward the entity and is scaled to
                        // length 3, throwing it outward.
                        le.setVelocity(le.getLocation().toVector()
                                .subtract(loc.toVector()).normalize().multiply(3));
                    }
                }

                // Scans a 13 by 13 by 13 cube (2197 blocks) around the center. Each obsidian block
                // has a 20% chance to break and drop as if mined.
                int radius = 6;
                for (int x = -radius; x <= radius; x++)
                    for (int y = -radius; y <= radius; y++)
                        for (int z = -radius; z <= radius; z++) {
                            Block b = world.getBlockAt(loc.clone().add(x, y, z));
                            if (b.getType() == Material.OBSIDIAN && random.nextDouble() < 0.2) {
                                b.breakNaturally();
                            }
                        }
            }
            default -> {
                // For tier II, power is 10: a blast of 10, then living entities within 10 blocks
                // horizontally and 6 vertically take 10 damage.
                int power = powerLevels.getOrDefault(name, 6);
                world.createExplosion(loc, power, true, true);
                for (Entity entity : world.getNearbyEntities(loc, power, 6, power)) {
                    if (entity instanceof LivingEntity le) {
                        le.damage(power, tnt);
                    }
                }
            }
        }
    }
}
