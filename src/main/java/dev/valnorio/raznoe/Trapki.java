/*
 * Turns a marked honeycomb into a single-use trap that encloses the user in a temporary sandstone
 * box for about 802 game ticks, roughly forty seconds at 20 ticks per second. Right-clicking the
 * item first snapshots every block the box will replace, then places random sandstone, spawns six
 * block displays and starts a timer that moves them in orbit around the box. When the timer ends
 * it clears the sandstone, restores the snapshots and removes the displays. While a box stands, a
 * marker in the chunk's persistent data stops sandstone blocks in that chunk from being broken.
 */
package dev.valnorio.raznoe;

import dev.valnorio.HuinaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Trapki implements Listener {

    private final JavaPlugin plugin;
    /**
     * Marks the items made by createTrapka; onUse reacts only to items that carry it.
     */
    private final NamespacedKey key;
    /**
     * Chunk-level marker that is set while a box stands and read by onBlockBreak.
     */
    private final NamespacedKey trapBlockKey;
    private final Random random = new Random();

    private final Material[] sandBlocks = {
            Material.SANDSTONE,
            Material.CHISELED_SANDSTONE,
            Material.CUT_SANDSTONE,
            Material.SMOOTH_SANDSTONE
    };

    private final Material[] sandDecor = {
            Material.SANDSTONE_SLAB,
            Material.SANDSTONE_STAIRS
    };

    /**
     * Holds the displays of the last box each player created, keyed by player id, and is cleared
     * when that box expires.
     */
    private final Map<UUID, List<Display>> trapDisplays = new HashMap<>();

    public Trapki(JavaPlugin plugin) {
        this.plugin = plugin;
        this.key = new NamespacedKey(plugin, "trapki_item");
        this.trapBlockKey = new NamespacedKey(plugin, "trapki_block");
    }

    public ItemStack createTrapka() {
        ItemStack item = new ItemStack(Material.HONEYCOMB);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Трапка");
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        meta.getPersistentDataContainer().set(key, PersistentDataType.INTEGER, 1);
        item.setItemMeta(meta);
        return item;
    }

    public static void giveTrapka(Player player) {
        // A new instance built on the main plugin gives the same key namespace and name, so the
        // item still matches the registered listener.
        player.getInventory().addItem(new Trapki(HuinaUtils.getInstance()).createTrapka());
    }

    @EventHandler
    public void onUse(PlayerInteractEvent e) {
        if (e.getItem() == null) return;
        if (!e.getItem().hasItemMeta()) return;
        ItemMeta meta = e.getItem().getItemMeta();
        if (!meta.getPersistentDataContainer().has(key, PersistentDataType.INTEGER)) return;

        // The string check covers right-clicks both on air and on a block.
        if (e.getAction().toString().contains("RIGHT_CLICK")) {
            Player p = e.getPlayer();
            p.getWorld().playSound(p.getLocation(), Sound.BLOCK_CHAIN_PLACE, 2f, 0.2f);
            createRoom(p);
            p.getWorld().spawnParticle(Particle.CLOUD, p.getLocation(), 200, 3, 3, 3, 0.1);

            // The used item is consumed: a stack loses one, and a single item is removed from the
            // inventory.
            ItemStack item = e.getItem();
            if (item.getAmount() > 1) {
                item.setAmount(item.getAmount() - 1);
            } else {
                p.getInventory().removeItem(item);
            }
        }
    }
    /**
     * Snapshot of one block, taken before the box overwrites it.
     */
    private static class SavedBlock {
        private final Block block;
        private final Material type;
        private final BlockData data;
        // the whole snapshot, so a container gets its contents back
        private final BlockState state;

        public SavedBlock(Block block) {
            this.block = block;
            this.type = block.getType();
            this.data = block.getBlockData().clone();
            this.state = block.getState();
        }

        /**
         * Type and data are set without physics first, then the snapshot is forced back, also
         * without physics.
         */
        public void restore() {
            block.setType(type, false);
            block.setBlockData(data, false);
            state.update(true, false);
        }
    }

    private void createRoom(Player p) {
        // The centre is the block below the player's feet, so layer y = 0 is the floor under them.
        Location center = p.getLocation().getBlock().getLocation().subtract(0, 1, 0);
        List<SavedBlock> oldBlocks = new ArrayList<>();
        List<Block> newBlocks = new ArrayList<>();
        List<Display> displays = new ArrayList<>();

        // size/2 is 2 here, so x and z run from -2 to 2, a 5 by 5 footprint.
        int size = 5;

        for (int x = -size/2; x <= size/2; x++) {
            for (int y = 0; y <= size; y++) {
                for (int z = -size/2; z <= size/2; z++) {
                    // Only shell blocks are replaced: the side walls at every height from 0 to 5,
                    // plus full layers at y = 0 and y = size - 1 = 4; the blocks inside stay as
                    // they are.
                    if (x == -size/2 || x == size/2 || y == 0 || y == size-1 || z == -size/2 || z == size/2) {
                        Block b = center.clone().add(x, y, z).getBlock();
                        oldBlocks.add(new SavedBlock(b));

                        // About one block in five becomes a slab or stairs, and the rest become a
                        // random full sandstone block.
                        Material randMat = random.nextDouble() < 0.2
                                ? sandDecor[random.nextInt(sandDecor.length)]
                                : sandBlocks[random.nextInt(sandBlocks.length)];
                        b.setType(randMat);
                        PersistentDataContainer data = b.getChunk().getPersistentDataContainer();
                        data.set(trapBlockKey, PersistentDataType.STRING,"true");
                        newBlocks.add(b);
                    }
                }
            }
        }

        for (int i = 0; i < 6; i++) {
            // Each display starts at a random point up to 3 blocks away on x and z and 1 to 4
            // blocks up; the first timer run moves it onto the orbit.
            Location loc = center.clone().add(random.nextDouble(6.0) - 3, random.nextDouble(3.0) + 1, random.nextDouble(6.0) - 3);
            BlockDisplay bd = (BlockDisplay) p.getWorld().spawnEntity(loc, EntityType.BLOCK_DISPLAY);
            bd.setBlock(sandBlocks[random.nextInt(sandBlocks.length)].createBlockData());
            bd.setTransformation(new Transformation(
                    new Vector3f(0, 0, 0),
                    new Quaternionf(),
                    new Vector3f(0.9f, 0.9f, 0.9f),
                    new Quaternionf()
            ));
            displays.add(bd);
        }

        trapDisplays.put(p.getUniqueId(), displays);

        // The counter counts runs, not game ticks; with one run every 2 ticks, teardown happens on
        // run 401, about 802 game ticks after use.
        new BukkitRunnable() {
            int ticks = 0;
            public void run() {
                if (ticks > 400) {
                    // Placed blocks are set to air only if they are still sandstone, and then the
                    // snapshots put the original blocks back.
                    for (Block b : newBlocks) {
                        b.getChunk().getPersistentDataContainer().remove(trapBlockKey);
                        if (isSandBlock(b.getType())) {
                            b.setType(Material.AIR);
                        }
                    }

                    for (SavedBlock sb : oldBlocks) {
                        sb.restore();
                    }

                    for (Display bd : displays) {
                        bd.remove();
                    }
                    trapDisplays.remove(p.getUniqueId());

                    p.getWorld().playSound(center, Sound.BLOCK_SAND_BREAK, 2f, 0.5f);
                    p.getWorld().spawnParticle(Particle.BLOCK_CRUMBLE, center.clone().add(0,1,0), 250, 2,2,2,0.3, Material.SANDSTONE.createBlockData());
                    p.sendMessage(ChatColor.RED + "Трапка рассыпалась!");
                    cancel();
                    return;
                }

                // displays orbit around the room, evenly spaced, with a slight vertical bob
                double radius = 4.8;
                for (int i = 0; i < displays.size(); i++) {
                    Display bd = displays.get(i);
                    Location base = center.clone().add(0, 1.5, 0);
                    // The angle advances 0.08 radians per run and the displays are spread 2π/n
                    // apart, 60 degrees for six; radius 4.8 keeps them outside the box, whose
                    // half-width is 2.5 blocks.
                    double angle = ticks * 0.08 + i * Math.PI * 2 / displays.size();
                    double x = Math.cos(angle) * radius;
                    double z = Math.sin(angle) * radius;
                    // The vertical offset swings between -0.6 and 0.6, phase-shifted by the index.
                    double y = Math.sin(ticks * 0.1 + i) * 0.6;
                    bd.teleport(base.clone().add(x, y, z));
                }

                p.getWorld().spawnParticle(Particle.FALLING_DUST, center.clone().add(0,1,0), 20, 2,2,2,Material.SANDSTONE.createBlockData());
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    /**
     * Both material arrays are checked; the same test decides what teardown clears and what
     * onBlockBreak protects.
     */
    private boolean isSandBlock(Material m) {
        for (Material sand : sandBlocks) if (sand == m) return true;
        for (Material deco : sandDecor) if (deco == m) return true;
        return false;
    }

    /**
     * Any sandstone-family block in a chunk that holds the marker is protected, not only the
     * blocks of a box, and the marker is removed for the whole chunk at teardown.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        Block b = e.getBlock();
        if (isSandBlock(b.getType())) {
            PersistentDataContainer data = b.getChunk().getPersistentDataContainer();
            if (data.has(trapBlockKey, PersistentDataType.STRING)) {
                e.setCancelled(true);
            }
        }
    }
}
