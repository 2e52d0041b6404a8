/*
 * Lets a custom totem "talisman" take modifiers at an anvil and applies them when the totem saves
 * a player. Modifier ids are stored on the item as one semicolon-joined string under a single
 * persistent data key, and the lore is rebuilt from that list each time it is written.
 * onAnvilPrepare builds the preview result, and onAnvilTake charges a fixed level cost and hands
 * the item over itself. onTotemUse reads the list back from the off-hand totem when the player is
 * resurrected. The chorus modifier teleports the player to a random open spot nearby one tick
 * after resurrection.
 */
package dev.valnorio.raznoe;

import dev.valnorio.HuinaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class Modifikatori implements Listener {

    /**
     * Used only as the owner of the scheduled tasks and as the namespace of MODS_KEY.
     */
    private final HuinaUtils plugin;
    /**
     * Key under which an item stores its modifier ids, e.g. "chorus" or "chorus;other".
     */
    private final NamespacedKey MODS_KEY;
    /**
     * Experience levels charged once per modifier application in onAnvilTake.
     */
    private final int COMBINE_LEVEL_COST = 20;

    /**
     * Maps a stored modifier id to the name shown in lore; an id without an entry is shown as it
     * is.
     */
    private final Map<String, String> modDisplay = new HashMap<>();

    public Modifikatori(HuinaUtils plugin) {
        this.plugin = plugin;
        this.MODS_KEY = new NamespacedKey(plugin, "modifiers");
        modDisplay.put("chorus", "Хорус");
    }
    /**
     * Builds the chorus-fruit item that isChorusModifier recognises by its display name; the lore
     * tells the player to put the talisman in the left anvil slot and this item in the right one.
     */
    public ItemStack createChorusModifier() {
        ItemStack item = new ItemStack(Material.CHORUS_FRUIT);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.LIGHT_PURPLE + "Модификатор: Хорус");
            meta.setLore(List.of(
                    ChatColor.GRAY + "Положи в наковальню справа,",
                    ChatColor.GRAY + "а талисман слева."
            ));
            // The hidden enchantment only makes the item glow, without listing the enchantment.
            meta.addEnchant(Enchantment.EFFICIENCY, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            item.setItemMeta(meta);
        }
        return item;
    }

    public void giveAllModifiers(Player p) {
        p.getInventory().addItem(createChorusModifier());
        p.sendMessage(ChatColor.GREEN + "Выданы все доступные модификаторы.");
    }
    /**
     * Always returns a new mutable list, so callers may add to it. An item without meta or without
     * the key gives an empty list, and empty segments are dropped, so "chorus;;x" reads as
     * [chorus, x].
     */
    private List<String> readModifiersFrom(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return new ArrayList<>();
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer data = meta.getPersistentDataContainer();
        String raw = data.get(MODS_KEY, PersistentDataType.STRING);
        if (raw == null || raw.isBlank()) return new ArrayList<>();
        List<String> out = new ArrayList<>();
        for (String s : raw.split(";")) if (!s.isBlank()) out.add(s);
        return out;
    }

    /**
     * Writes the list back and rebuilds the modifier section of the lore; an item without meta is
     * left untouched.
     */
    private void writeModifiersTo(ItemStack item, List<String> mods) {
        if (item == null || !item.hasItemMeta()) return;
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer data = meta.getPersistentDataContainer();

        String joined = String.join(";", mods);
        data.set(MODS_KEY, PersistentDataType.STRING, joined);
        List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();

        // Everything from the first line whose uncoloured text starts with the header down to the
        // end counts as the old modifier section and is cut off, so lore placed below that header
        // does not survive a rewrite.
        int idx = -1;
        for (int i = 0; i < lore.size(); i++) {
            String line = ChatColor.stripColor(lore.get(i));
            if (line.startsWith("Модификаторы")) { idx = i; break; }
        }
        if (idx != -1) {
            while (lore.size() > idx) lore.remove(lore.size() - 1);
        }

        // An empty list stores an empty string and adds no header.
        if (!mods.isEmpty()) {
            lore.add(ChatColor.GOLD + "Модификаторы:");
            for (String id : mods) {
                String disp = modDisplay.getOrDefault(id, id);
                lore.add(ChatColor.LIGHT_PURPLE + "- " + disp);
            }
        }

        meta.setLore(lore);
        item.setItemMeta(meta);
    }
    private boolean hasModifier(ItemStack item, String modId) {
        return readModifiersFrom(item).contains(modId);
    }
    /**
     * Builds the preview only when slot 0 holds a talisman and slot 1 a chorus modifier; otherwise
     * the anvil's own result is left alone.
     */
    @EventHandler
    public void onAnvilPrepare(PrepareAnvilEvent e) {
        AnvilInventory inv = e.getInventory();
        ItemStack left = inv.getItem(0);
        ItemStack right = inv.getItem(1);

        if (left == null || right == null) return;
        if (!isTalisman(left)) return;

        if (isChorusModifier(right)) {
            ItemStack result = left.clone();
            List<String> mods = readModifiersFrom(result);
            // The id is added only once, which keeps the stored list free of duplicates; a
            // talisman that already has it still gets an unchanged copy as the result.
            if (!mods.contains("chorus")) {
                mods.add("chorus");
                writeModifiersTo(result, mods);
            }
            e.setResult(result);
        }
    }
    /**
     * Handles taking the anvil output (raw slot 2) when the result carries a modifier that the
     * left input lacks.
     */
    @EventHandler
    public void onAnvilTake(InventoryClickEvent e) {
        if (!(e.getInventory() instanceof AnvilInventory inv)) return;
        if (e.getRawSlot() != 2) return;

        ItemStack result = e.getCurrentItem();
        if (result == null) return;

        if (!(e.getWhoClicked() instanceof Player p)) return;

        List<String> mods = readModifiersFrom(result);
        // Nothing is charged when nothing new was added, e.g. a left talisman with [chorus] and a
        // result with [chorus].
        if (mods.isEmpty() || readModifiersFrom(inv.getItem(0)).containsAll(mods)) return;

        // With too few levels the take is cancelled and the output slot emptied, and both inputs
        // stay in place.
        if (p.getLevel() < COMBINE_LEVEL_COST) {
            p.sendMessage(ChatColor.RED + "Для наложения модификатора требуется " + COMBINE_LEVEL_COST + " уровней!");
            e.setCancelled(true);
            inv.setItem(2, null);
            return;
        }

        // The click is cancelled and the item is handed over here, so the levels are taken by this
        // code and not by the anvil.
        e.setCancelled(true);

        // The clamp keeps the level at zero or above; after the check above it only subtracts,
        // e.g. 27 levels become 7.
        p.setLevel(Math.max(0, p.getLevel() - COMBINE_LEVEL_COST));
        p.sendMessage(ChatColor.GREEN + "Снято " + COMBINE_LEVEL_COST + " уровней за применение модификатора.");

        // addItem returns the stacks that did not fit, and those are dropped at the player's feet.
        HashMap<Integer, ItemStack> leftover = p.getInventory().addItem(result.clone());
        if (!leftover.isEmpty()) {
            for (ItemStack item : leftover.values()) {
                p.getWorld().dropItemNaturally(p.getLocation(), item);
            }
            p.sendMessage(ChatColor.YELLOW + "Ваш инвентарь полон, предмет выпал рядом!");
        }
        // The inputs are consumed one tick later, after the cancelled click has been handled: the
        // talisman is removed and the modifier stack loses one item, e.g. 3 fruits become 2.
        Bukkit.getScheduler().runTask(plugin, () -> {
            inv.setItem(0, null);
            ItemStack modifier = inv.getItem(1);
            if (modifier != null && modifier.getAmount() > 1) modifier.setAmount(modifier.getAmount() - 1);
            else inv.setItem(1, null);
            inv.setItem(2, null);
        });
    }
    /**
     * Runs when a player would be resurrected. Only a talisman in the off hand is read, and its
     * raw ids are echoed in chat.
     */
    @EventHandler
    public void onTotemUse(EntityResurrectEvent e) {
        if (!(e.getEntity() instanceof Player player)) return;
        ItemStack offhand = player.getInventory().getItemInOffHand();

        if (offhand == null) return;
        if (!isTalisman(offhand)) return;

        List<String> mods = readModifiersFrom(offhand);
        if (mods.isEmpty()) return;

        player.sendMessage(ChatColor.GRAY + "Модификаторы на талисмане: " + String.join(", ", mods));

        for (String mod : mods) {
            if ("chorus".equals(mod)) {
                // The player is teleported only if a spot is found within 20 blocks; the effects
                // play at the start point at once and at the target after a one-tick delay.
                Location loc = getSafeRandomLocation(player.getLocation(), 20);
                if (loc != null) {
                    World w = player.getWorld();
                    w.spawnParticle(Particle.PORTAL, player.getLocation(), 30, 1, 1, 1, 0.2);
                    w.playSound(player.getLocation(), Sound.ITEM_CHORUS_FRUIT_TELEPORT, 1f, 1f);

                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        player.teleport(loc);
                        w.spawnParticle(Particle.PORTAL, loc, 30, 1, 1, 1, 0.2);
                        w.playSound(loc, Sound.ITEM_CHORUS_FRUIT_TELEPORT, 1f, 1f);
                    }, 1L);
                } else {
                    player.sendMessage(ChatColor.RED + "Не удалось найти безопасную точку для телепорта.");
                }
            }
        }
    }

    /**
     * Tries up to 40 random columns within radius blocks on x and z and returns the first that
     * passes, or null if none does.
     */
    private Location getSafeRandomLocation(Location origin, int radius) {
        World world = origin.getWorld();
        Random rnd = new Random();

        for (int i = 0; i < 40; i++) {
            double dx = (rnd.nextDouble() * 2 - 1) * radius;
            double dz = (rnd.nextDouble() * 2 - 1) * radius;

            // The cast truncates toward zero, so an offset of -3.7 becomes -3 blocks.
            int x = origin.getBlockX() + (int) dx;
            int z = origin.getBlockZ() + (int) dz;

            int y = world.getHighestBlockYAt(x, z);

            // The candidate stands on top of the highest block, centred in the column, at y + 1.
            Location candidate = new Location(world, x + 0.5, y + 1, z + 0.5);

            // solid ground (not lava) and below the logical height, as for chorus fruit (not onto a roof)
            if (world.getBlockAt(x, y, z).getType().isSolid() && y + 1 < world.getMinHeight() + world.getLogicalHeight() &&
                    candidate.getBlock().getType().isAir() &&
                    candidate.clone().add(0, 1, 0).getBlock().getType().isAir()) {
                // Reached only when the feet block and the block above it are both air, so a
                // player fits.
                return candidate;
            }
        }

        return null;
    }
    /**
     * Talismans are recognised only by item type and display name text, not by persistent data;
     * colour codes before the word do not affect the match.
     */
    private boolean isTalisman(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        return item.getType() == Material.TOTEM_OF_UNDYING &&
                item.getItemMeta().hasDisplayName() &&
                item.getItemMeta().getDisplayName().contains("Талисман");
    }

    /**
     * Uses the same name-based test as isTalisman, matched against the name set in
     * createChorusModifier.
     */
    private boolean isChorusModifier(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        return item.getType() == Material.CHORUS_FRUIT &&
                item.getItemMeta().hasDisplayName() &&
                item.getItemMeta().getDisplayName().contains("Модификатор: Хорус");
    }
}
