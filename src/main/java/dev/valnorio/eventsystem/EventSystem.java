/*
 * Runs timed treasure events on a server: a schematic is pasted at a random spot in the first
 * world, its blocks are protected from breaking, and each chest in it stays locked under a
 * floating countdown until it is filled from a weighted loot table. A repeating scheduler task and
 * the GUI start button both go through startEventManually, which broadcasts, pastes and scans the
 * paste. The scan records protected block keys, chests, holograms and countdown tasks in shared
 * fields. The first opening of an unlocked event chest schedules cleanupEvent, which undoes that
 * state, and a new paste also cleans up the previous event first. Admins edit the loot table in a
 * chest-style editor and type the chances in chat, with per-player state kept in lootEditorOpen
 * and awaitingChanceChat.
 */
package dev.valnorio.eventsystem;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormats;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardReader;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.function.operation.Operations;
import com.sk89q.worldedit.math.Vector3;
import com.sk89q.worldedit.math.transform.AffineTransform;
import com.sk89q.worldedit.session.ClipboardHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class EventSystem implements Listener, TabExecutor {
    private final JavaPlugin plugin;
    private final File schematicsFolder;

    // configurable defaults
    private long EVENT_INTERVAL_TICKS = 20L * 60L * 60L; // 1 hour default
    /**
     * Seconds each chest stays locked; it is read when a chest's countdown starts, so changes made
     * with the GUI clock button affect only chests spawned afterwards.
     */
    private long chestWaitSeconds = 100L; // default chest open wait seconds

    /**
     * Handle of the automatic event timer; set to null once stopped, so a repeated stop is a no-op
     * and nothing here starts it again.
     */
    private BukkitTask repeatingTask = null;
    /**
     * Paste origin of the running event, or null when none runs; besides the position, its object
     * identity marks which event a delayed cleanup belongs to (see scheduleCleanupDelay).
     */
    private Location currentEventLocation = null;
    /**
     * File name inside the schematics folder that every event pastes; the event's display name is
     * derived from it by stripping the extension.
     */
    private String currentSchematicName = "example.schem";
    private String currentEventName = "Мероприятие";

    /**
     * Clipboard of the latest paste, read back by scanAndRegisterPlacedBlocks to find the pasted
     * positions; nulled by cleanupEvent.
     */
    private Clipboard lastClipboard = null;
    // rotation/flip applied to the last pasted clipboard
    private AffineTransform lastTransform = new AffineTransform();

    /**
     * Loot items mapped to a percent chance, each rolled independently when a chest fills;
     * insertion order is kept so the editor shows items in the same slots each time.
     */
    private final Map<ItemStack, Double> lootTable = new LinkedHashMap<>();
    /**
     * The handlers identify these menus only by comparing the view title against these strings.
     */
    private final String GUI_TITLE = "Event Manager";
    private final String LOOT_EDITOR_TITLE = "Event Loot Editor";

    // protected blocks keyed as "world:x:y:z"
    private final Set<String> eventBlocks = new HashSet<>();

    // holograms dedicated per event
    private final List<ArmorStand> holograms = new ArrayList<>();

    // chests that spawned for current event (these will be filled and locked until timer)
    private final List<Location> eventChests = new ArrayList<>();

    // chest hologram tasks to run countdown per chest
    private final Map<Location, BukkitTask> chestHologramTasks = new HashMap<>();

    // loot editor inventories per admin
    private final Map<UUID, Inventory> lootEditorOpen = new HashMap<>();
    /**
     * Players who pressed the chance button and whose next chat line is read as chances instead of
     * being sent.
     */
    private final Set<UUID> awaitingChanceChat = new HashSet<>();

    /**
     * Creates the schematics folder, copies the bundled default schematic out of the plugin jar
     * when it is absent, and seeds three sample loot entries.
     */
    public EventSystem(JavaPlugin plugin) {
        this.plugin = plugin;
        this.schematicsFolder = new File(plugin.getDataFolder(), "schematics");
        if (!schematicsFolder.exists()) schematicsFolder.mkdirs();
        if (!new File(schematicsFolder, currentSchematicName).exists()) plugin.saveResource("schematics/" + currentSchematicName, false);

        // sample loot
        lootTable.put(new ItemStack(Material.DIAMOND, 3), 10.0);
        lootTable.put(new ItemStack(Material.IRON_INGOT, 5), 30.0);
        lootTable.put(new ItemStack(Material.BREAD, 8), 60.0);

        // Listeners are registered before the timer starts; the timer's first run comes one full
        // interval after construction (72000 ticks, one hour at 20 ticks per second), not
        // immediately.
        Bukkit.getPluginManager().registerEvents(this, plugin);

        // automatic events: a new one every EVENT_INTERVAL_TICKS
        repeatingTask = Bukkit.getScheduler().runTaskTimer(plugin, this::startEventManually, EVENT_INTERVAL_TICKS, EVENT_INTERVAL_TICKS);

        // the "event" command must be declared in plugin.yml
        plugin.getCommand("event").setExecutor(this);
        plugin.getCommand("event").setTabCompleter(this);
    }

    /* ----------------- GUI ----------------- */
    public void openMainMenu(Player p) {
        // A 27-slot menu; onInventoryClick dispatches actions by the display names of these items,
        // not by slot.
        Inventory inv = Bukkit.createInventory(null, 27, GUI_TITLE);

        inv.setItem(0, makeGuiItem(Material.GREEN_WOOL, "§aЗапустить ивент"));
        inv.setItem(1, makeGuiItem(Material.RED_WOOL, "§cОстановить ивент"));
        inv.setItem(2, makeGuiItem(Material.ENDER_PEARL, "§eТп к ивенту"));
        inv.setItem(3, makeGuiItem(Material.PAPER, "§fИнфо"));
        inv.setItem(4, makeGuiItem(Material.CHEST, "§6Редакт. лут"));
        // The label is built when the menu opens, so the shown wait only updates after the menu is
        // reopened.
        inv.setItem(5, makeGuiItem(Material.CLOCK, "§bВремя до сундука: " + chestWaitSeconds + " сек"));
        inv.setItem(26, makeGuiItem(Material.BARRIER, "§4Закрыть"));

        p.openInventory(inv);
    }

    private ItemStack makeGuiItem(Material mat, String name) {
        ItemStack it = new ItemStack(mat);
        ItemMeta meta = it.getItemMeta();
        meta.setDisplayName(name);
        it.setItemMeta(meta);
        return it;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        // Every click in the main menu is cancelled so no item can be taken out; the action is
        // picked by a substring of the clicked item's name, tested in this order.
        if (e.getView().getTitle().equals(GUI_TITLE)) {
            e.setCancelled(true);
            ItemStack clicked = e.getCurrentItem();
            // Clicks on empty slots carry no item and do nothing.
            if (clicked == null) return;
            String name = clicked.getItemMeta() != null ? clicked.getItemMeta().getDisplayName() : "";
            if (name.contains("Запустить")) {
                if (p.hasPermission("huinautils.event.admin")) {
                    startEventManually();
                    p.sendMessage("§aИвент запущен.");
                }
            } else if (name.contains("Остановить")) {
                if (p.hasPermission("huinautils.event.admin")) {
                    // Only cancels the automatic timer; an event already running stays until its
                    // own cleanup.
                    stopRepeatingEvents();
                    p.sendMessage("§cИвенты остановлены.");
                }
            } else if (name.contains("Тп")) {
                // Teleports to the block centre one block above the paste origin, e.g. origin
                // 100,70,-20 gives 100.5,71,-19.5.
                if (currentEventLocation != null) p.teleport(currentEventLocation.clone().add(0.5, 1, 0.5));
                else p.sendMessage("§cИвент не запущен.");
            } else if (name.contains("Инфо")) {
                p.sendMessage("§6Схема: " + currentSchematicName);
                p.sendMessage("§6Название: " + currentEventName);
                p.sendMessage("§6Локация: " + (currentEventLocation != null ? formatLocation(currentEventLocation) : "нет"));
                p.sendMessage("§6Таймер сундука: " + chestWaitSeconds + " сек");
            } else if (name.contains("Редакт")) {
                if (p.hasPermission("huinautils.event.admin")) {
                    openLootEditor(p);
                }
            } else if (name.contains("Время")) {
                if (p.hasPermission("huinautils.event.admin")) {
                    // Each click adds 30 seconds with no upper bound, e.g. 100 becomes 130, then
                    // 160.
                    chestWaitSeconds += 30L;
                    p.sendMessage("§eТеперь время ожидания сундука: " + chestWaitSeconds + " сек");
                }
            } else if (name.contains("Закрыть")) p.closeInventory();
            return;
        }

        // Loot editor clicks
        if (e.getView().getTitle().equals(LOOT_EDITOR_TITLE)) {
            // Clicks in the loot editor are left uncancelled so items can be moved in and out; the
            // button slots 33 to 35 are handled in onInventoryClickForLootEditor.
            e.setCancelled(false);
            int slot = e.getRawSlot();
            if (slot == e.getView().getTopInventory().getSize()) return;
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        if (!(e.getPlayer() instanceof Player p)) return;

        if (!e.getView().getTitle().equals(LOOT_EDITOR_TITLE)) return;
        // closed to type the chances in chat: the editor is kept for that line
        if (awaitingChanceChat.contains(p.getUniqueId())) return;
        // Closing the editor any other way drops its stored inventory, so a later chat line finds
        // no editor.
        lootEditorOpen.remove(p.getUniqueId());
        awaitingChanceChat.remove(p.getUniqueId());
    }

    private void openLootEditor(Player p) {
        // 36 slots: slots 0 to 26 hold loot items, slots 33 to 35 the buttons.
        Inventory inv = Bukkit.createInventory(null, 36, LOOT_EDITOR_TITLE);
        int i = 0;
        for (Map.Entry<ItemStack, Double> entry : lootTable.entrySet()) {
            // Entries are cloned so the added chance lore never touches the stored loot items;
            // only the first 27 entries are shown.
            ItemStack it = entry.getKey().clone();
            ItemMeta meta = it.getItemMeta();
            List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
            lore.add("§7Шанс: " + entry.getValue());
            meta.setLore(lore);
            it.setItemMeta(meta);
            inv.setItem(i, it);
            i++;
            if (i >= 27) break;
        }

        inv.setItem(33, makeGuiItem(Material.PAPER, "§eSet chances (в чат)"));
        inv.setItem(34, makeGuiItem(Material.GREEN_WOOL, "§aSave"));
        inv.setItem(35, makeGuiItem(Material.BARRIER, "§cCancel"));

        // Stored so the chat handler can find and update this same inventory after the player
        // closes it to type.
        lootEditorOpen.put(p.getUniqueId(), inv);
        p.openInventory(inv);
    }

    @EventHandler
    public void onAsyncPlayerChat(AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();
        // Only chat from players who pressed the chance button is intercepted; it is cancelled so
        // it never reaches other players.
        if (!awaitingChanceChat.contains(p.getUniqueId())) return;
        e.setCancelled(true);
        String msg = e.getMessage().trim();
        Inventory inv = lootEditorOpen.get(p.getUniqueId());
        if (inv == null) {
            p.sendMessage("§cРедактор лута не открыт.");
            awaitingChanceChat.remove(p.getUniqueId());
            return;
        }
        // parse numbers separated by comma
        String[] parts = msg.split(",");
        // Each comma-separated value becomes one chance: negatives are clamped to 0 and
        // unparseable values count as 0.
        List<Double> chances = new ArrayList<>();
        for (String s : parts) {
            try {
                double v = Double.parseDouble(s.trim());
                if (v < 0) v = 0;
                chances.add(v);
            } catch (NumberFormatException ex) {
                chances.add(0.0);
            }
        }

        // apply to nonempty slots from top-left to bottom-right
        List<Integer> nonEmptySlots = new ArrayList<>();
        // Chances go to the non-empty loot slots 0 to 26 in slot order; values beyond the number
        // of items are ignored.
        for (int i = 0; i < 27; i++) {
            if (inv.getItem(i) != null) nonEmptySlots.add(i);
        }
        // fill missing as 50%
        while (chances.size() < nonEmptySlots.size()) chances.add(50.0);

        // Example with three items and input "10,abc": chances become 10, 0 and 50, the last
        // filled in by the default.
        for (int i = 0; i < nonEmptySlots.size(); i++) {
            int slot = nonEmptySlots.get(i);
            ItemStack it = inv.getItem(slot);
            if (it != null) {
                ItemMeta meta = it.getItemMeta();
                List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
                // Old chance lines are removed first so repeated edits leave only one.
                lore.removeIf(line -> line != null && line.contains("Шанс:"));
                lore.add("§7Шанс: " + chances.get(i));
                meta.setLore(lore);
                it.setItemMeta(meta);
                inv.setItem(slot, it);
            }
        }
        p.sendMessage("§aШансы установлены. Нажмите Save в GUI, чтобы сохранить лут.");
        awaitingChanceChat.remove(p.getUniqueId());
        // The chat event can arrive off the main server thread, so reopening the editor is handed
        // to the scheduler to run there.
        Bukkit.getScheduler().runTask(plugin, () -> p.openInventory(inv));
    }

    // click handler for loot editor buttons
    @EventHandler
    public void onInventoryClickForLootEditor(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        // Raw slots are used, so 33 to 35 are the editor's own slots and clicks in the player's
        // inventory below never match them.
        if (!e.getView().getTitle().equals(LOOT_EDITOR_TITLE)) return;
        int slot = e.getRawSlot();
        if (slot == 33) {
            e.setCancelled(true);
            // Marks the player so their next chat line is read as chances; they then close the
            // editor to type, and onInventoryClose keeps its entry in lootEditorOpen.
            awaitingChanceChat.add(p.getUniqueId());
            p.sendMessage("§eНапишите в чат шансы через запятую (пример: 10,30,50). Соответствуют непустым слотам слева направо.");
            return;
        }
        if (slot == 34) {
            // Save
            e.setCancelled(true);
            if (!p.hasPermission("huinautils.event.admin")) return;
            Inventory top = e.getView().getTopInventory();
            Map<ItemStack, Double> newLoot = new LinkedHashMap<>();
            // Save rebuilds the loot table from whatever sits in slots 0 to 26 now, so items added
            // or removed by hand are taken over.
            for (int i = 0; i < 27; i++) {
                ItemStack it = top.getItem(i);
                if (it != null) {
                    // An item without a chance lore line, or whose number fails to parse, gets 50.
                    double chance = 50.0;
                    if (it.hasItemMeta() && it.getItemMeta().hasLore()) {
                        for (String lore : it.getItemMeta().getLore()) {
                            if (lore.contains("Шанс:")) {
                                try {
                                    // Keeps only digits, dots and commas after the first colon,
                                    // dropping colour codes and spaces, e.g. "§7Шанс: 10.0" yields
                                    // 10.0.
                                    String num = lore.substring(lore.indexOf(":") + 1).replaceAll("[^0-9.,]", "").trim();
                                    chance = Double.parseDouble(num);
                                } catch (Exception ex) {
                                    chance = 50.0;
                                }
                            }
                        }
                    }
                    // The stored copy has the chance lore stripped, and an empty lore is set to
                    // null so plain items don't keep an empty lore list.
                    ItemStack copy = it.clone();
                    if (copy.hasItemMeta()) {
                        ItemMeta m = copy.getItemMeta();
                        List<String> lore = m.hasLore() ? new ArrayList<>(m.getLore()) : new ArrayList<>();
                        lore.removeIf(line -> line.contains("Шанс:"));
                        m.setLore(lore.isEmpty() ? null : lore);
                        copy.setItemMeta(m);
                    }
                    newLoot.put(copy, chance);
                }
            }
            // The table is replaced as a whole, in slot order.
            lootTable.clear();
            lootTable.putAll(newLoot);
            awaitingChanceChat.remove(p.getUniqueId());
            p.closeInventory();
            lootEditorOpen.remove(p.getUniqueId());
            p.sendMessage("§aЛут сохранён.");
            return;
        }
        if (slot == 35) {
            e.setCancelled(true);
            // Cancel drops the editor without touching lootTable.
            lootEditorOpen.remove(p.getUniqueId());
            awaitingChanceChat.remove(p.getUniqueId());
            p.closeInventory();
            p.sendMessage("§cРедактор лута закрыт без сохранения.");
            return;
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Returns true on every path, so Bukkit never prints the command's usage text.
        if (!(sender instanceof Player p)) {
            sender.sendMessage("Только игроки!");
            return true;
        }
        if (!p.hasPermission("huinautils.event")) {
            p.sendMessage("§cНет прав!");
            return true;
        }
        openMainMenu(p);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender s, Command c, String l, String[] a) {
        // There are no subcommands, so nothing is offered.
        return Collections.emptyList();
    }

    /* ----------------- Event logic & protection ----------------- */

    public void startEventManually() {
        // Always uses the first loaded world; x and z are uniform in -1000 to 999 and y is the
        // highest block there, so the paste sits on the surface.
        World world = Bukkit.getWorlds().get(0);
        Random rnd = new Random();
        int x = rnd.nextInt(2000) - 1000;
        int z = rnd.nextInt(2000) - 1000;
        int y = world.getHighestBlockYAt(x, z);
        Location loc = new Location(world, x, y, z);
        // e.g. example.schem gives the name example.
        currentEventName = currentSchematicName.replace(".schem", "").replace(".schematic", "");
        // The broadcast goes out before the paste, and currentEventLocation is set only after it,
        // because pasteSchematic uses the old value to clean up the previous event; it is set even
        // when the paste returns early.
        broadcastEventStart(currentEventName, loc);
        pasteSchematic(loc);
        currentEventLocation = loc;
    }

    private void broadcastEventStart(String name, Location loc) {
        String coords = formatLocation(loc);
        String header = "§6§l[EVENT] §r§e§l" + name + " §r§7на координатах §f" + coords;
        for (Player pl : Bukkit.getOnlinePlayers()) {
            pl.sendMessage(header);
            pl.playSound(pl.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1f, 0.5f);
            pl.sendTitle("§e" + name, "§7Координаты: " + coords, 10, 60, 10);
        }

        loc.getWorld().spawnParticle(Particle.FIREWORK, loc.clone().add(0.5, 1, 0.5), 80, 1.2, 1.2, 1.2);
        loc.getWorld().spawnParticle(Particle.CLOUD, loc.clone().add(0.5, 1, 0.5), 60, 1.0, 2.0, 1.0);
    }

    /**
     * Display form with commas, e.g. world:120,64,-30; posKey uses colons instead.
     */
    private String formatLocation(Location loc) {
        return loc.getWorld().getName() + ":" + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
    }

    public void stopRepeatingEvents() {
        if (repeatingTask != null) {
            repeatingTask.cancel();
            repeatingTask = null;
        }
    }

    private void pasteSchematic(Location loc) {
        File schematicFile = new File(schematicsFolder, currentSchematicName);
        // With no schematic file the method returns before any cleanup, so a previous event is
        // left in place.
        if (!schematicFile.exists()) {
            plugin.getLogger().warning("Схема не найдена: " + schematicFile);
            return;
        }
        try (InputStream is = new FileInputStream(schematicFile)) {
            ClipboardFormat format = ClipboardFormats.findByFile(schematicFile);
            ClipboardReader reader = format.getReader(is);
            // a new event replaces the previous one
            if (currentEventLocation != null) cleanupEvent();
            lastClipboard = reader.read();

            com.sk89q.worldedit.world.World weWorld = BukkitAdapter.adapt(loc.getWorld());
            try (EditSession editSession = WorldEdit.getInstance().newEditSession(weWorld)) {
                ClipboardHolder holder = new ClipboardHolder(lastClipboard);

                // random rotation and flip
                int rot = new Random().nextInt(4) * 90;
                // One of 0, 90, 180 or 270 degrees around the vertical axis, then a mirror on x
                // half of the time; the transform is kept so the scan can map clipboard positions
                // the same way.
                AffineTransform transform = new AffineTransform();
                transform = transform.rotateY(rot);
                if (new Random().nextBoolean()) {
                    transform = transform.scale(-1, 1, 1);
                }
                holder.setTransform(holder.getTransform().combine(transform));
                lastTransform = transform;

                // clear previous event protections & holograms
                eventBlocks.clear();
                eventChests.clear();
                for (ArmorStand a : holograms) if (!a.isDead()) a.remove();
                holograms.clear();

                // Air in the schematic is pasted too, so it overwrites terrain inside the region;
                // the clipboard origin lands on loc.
                Operation op = holder.createPaste(editSession)
                        .to(BukkitAdapter.asBlockVector(loc))
                        .ignoreAirBlocks(false)
                        .build();
                Operations.complete(op);
            }

            // Runs after the edit session is closed, so the pasted blocks are in the world when
            // they are read back.
            scanAndRegisterPlacedBlocks(loc.getWorld(), loc);

        } catch (Exception ex) {
            // Any read or paste error is only printed; the caller still sets the event location.
            ex.printStackTrace();
        }
    }

    private void scanAndRegisterPlacedBlocks(World world, Location origin) {
        if (lastClipboard == null) return;
        lastClipboard.getRegion().forEach(bv -> {
            // position relative to the clipboard origin, rotated/flipped like the paste
            Vector3 rel = lastTransform.apply(bv.subtract(lastClipboard.getOrigin()).toVector3());
            // Example: with rotation 0 and the mirror applied, an offset of (2,0,0) from the
            // clipboard origin becomes (-2,0,0), so a paste at x=100 registers x=98.
            int bx = (int) Math.round(origin.x() + rel.x());
            int by = (int) Math.round(origin.y() + rel.y());
            int bz = (int) Math.round(origin.z() + rel.z());

            Block b = world.getBlockAt(bx, by, bz);
            // Only non-air blocks at the mapped positions are protected, so schematic air leaves
            // nothing registered.
            if (b.getType() != Material.AIR) {
                String key = posKey(b.getLocation());
                eventBlocks.add(key);
                // Bukkit metadata lives only in memory on the block, so these flags do not survive
                // a server restart.
                b.setMetadata("huina_event_block", new FixedMetadataValue(plugin, true));

                if (b.getType() == Material.CHEST) {
                    b.setMetadata("huina_event_chest", new FixedMetadataValue(plugin, true));
                    b.setMetadata("huina_event_locked", new FixedMetadataValue(plugin, true));
                    eventChests.add(b.getLocation());
                    // start per-chest hologram and timer
                    startChestHologramAndTimer((Chest) b.getState());
                }
            }
        });
    }

    /**
     * Key format, e.g. world:120:64:-30, must match what cleanupEvent splits back into four parts.
     */
    private String posKey(Location loc) {
        return loc.getWorld().getName() + ":" + loc.getBlockX() + ":" + loc.getBlockY() + ":" + loc.getBlockZ();
    }

    private void startChestHologramAndTimer(Chest chest) {
        // The hologram floats 2.2 blocks above the chest's base, centred on the block.
        Location top = chest.getLocation().clone().add(0.5, 2.2, 0.5);
        // An invisible marker armor stand without gravity shows only its name, acting as a text
        // label.
        ArmorStand holo = (ArmorStand) chest.getWorld().spawnEntity(top, EntityType.ARMOR_STAND);
        holo.setVisible(false);
        holo.setMarker(true);
        holo.setGravity(false);
        holo.setCustomNameVisible(true);
        holo.setCustomName("§eОткрытие: §f" + formatSeconds((int) chestWaitSeconds));
        holograms.add(holo);

        // countdown task
        BukkitTask task = new BukkitRunnable() {
            // Counts down 20 ticks per run; with the default 100 seconds it starts at 2000, shows
            // 100 down to 1 over the first 100 runs and fills on the 101st, about 101 seconds
            // after spawning.
            long ticksLeft = chestWaitSeconds * 20L;

            @Override
            public void run() {
                if (ticksLeft <= 0) {
                    try {
                        // Errors while filling are swallowed so the chest still unlocks and the
                        // task still ends.
                        fillChest(chest);
                    } catch (Exception ignored) {}
                    // unlock metadata
                    chest.getBlock().removeMetadata("huina_event_locked", plugin);
                    // final message
                    holo.setCustomName("§a§lОткрыто!");
                    cancel();
                    // Removes its own entry once finished.
                    chestHologramTasks.remove(chest.getLocation());
                    return;
                }
                int secs = (int) (ticksLeft / 20L);
                holo.setCustomName("§eОткрытие: §f" + formatSeconds(secs));
                ticksLeft -= 20L;
            }
        }.runTaskTimer(plugin, 20L, 20L);

        chestHologramTasks.put(chest.getLocation(), task);
    }

    /**
     * Minutes and seconds, e.g. 100 gives 01:40 and 5 gives 00:05.
     */
    private String formatSeconds(int s) {
        int mm = s / 60;
        int ss = s % 60;
        return String.format("%02d:%02d", mm, ss);
    }

    private void fillChest(Chest chest) {
        // The chest's own inventory is cleared first, so anything placed in it before the timer
        // ran is replaced.
        Inventory inv = chest.getBlockInventory();
        inv.clear();
        Random rnd = new Random();
        for (Map.Entry<ItemStack, Double> entry : lootTable.entrySet()) {
            double chance = entry.getValue();
            // A chance of 30 passes when the roll in 0 to 100 is below 30, about 30% of the time;
            // 0 never passes and 100 or more always does; since each entry rolls on its own, a
            // chest can end up empty or holding every item.
            if (rnd.nextDouble() * 100.0 < chance) {
                inv.addItem(entry.getKey().clone());
            }
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        Block b = e.getBlock();
        String key = posKey(b.getLocation());
        // Protection covers only positions recorded by the last scan, and it blocks the break for
        // any player.
        if (eventBlocks.contains(key)) {
            e.setCancelled(true);
            e.getPlayer().sendMessage("§cЭтот блок защищён и часть ивента.");
        }
    }

    @EventHandler
    public void onInventoryOpen(InventoryOpenEvent e) {
        if (!(e.getPlayer() instanceof Player p)) return;
        InventoryHolder holder = e.getInventory().getHolder();
        // Only chests carrying the event flag are handled; ordinary chests pass through.
        if (holder instanceof Chest chest) {
            Block b = chest.getBlock();
            if (b.hasMetadata("huina_event_chest")) {
                // if locked, cancel
                if (b.hasMetadata("huina_event_locked")) {
                    // Opening is refused while any locked value is true; the countdown task
                    // removes this metadata when it fills the chest.
                    boolean locked = b.getMetadata("huina_event_locked").stream().anyMatch(md -> md.asBoolean());
                    if (locked) {
                        e.setCancelled(true);
                        p.sendMessage("§cСундук пока закрыт. Ожидайте таймер.");
                        return;
                    }
                }
                // if opened first time -> schedule cleanup 50s after this open
                if (!b.hasMetadata("huina_event_opened")) {
                    // The opened flag is per chest, so the first opening of each chest schedules
                    // its own cleanup; the first to fire clears the event and the rest find the
                    // location changed and do nothing.
                    b.setMetadata("huina_event_opened", new FixedMetadataValue(plugin, true));
                    scheduleCleanupDelay(50);
                }
            }
        }
    }

    private void scheduleCleanupDelay(int seconds) {
        // Captured so a cleanup that fires after cleanupEvent or a newer event has changed the
        // field does nothing; the comparison is by reference, and 50 seconds become 1000 ticks.
        Location eventLocation = currentEventLocation;
        new BukkitRunnable() {
            @Override
            public void run() {
                // not when a newer event has replaced this one
                if (eventLocation == currentEventLocation) cleanupEvent();
            }
        }.runTaskLater(plugin, seconds * 20L);
    }

    private void cleanupEvent() {
        // cancel chest tasks
        for (BukkitTask t : chestHologramTasks.values()) t.cancel();
        chestHologramTasks.clear();

        // remove holograms
        for (ArmorStand a : new ArrayList<>(holograms)) if (!a.isDead()) a.remove();
        holograms.clear();

        // remove event blocks and clear tracking
        for (String key : new ArrayList<>(eventBlocks)) {
            // Keys that don't split into exactly four parts, or that name a world that isn't
            // loaded, are skipped and their blocks stay in the world.
            String[] parts = key.split(":");
            if (parts.length != 4) continue;
            World w = Bukkit.getWorld(parts[0]);
            if (w == null) continue;
            int x = Integer.parseInt(parts[1]);
            int y = Integer.parseInt(parts[2]);
            int z = Integer.parseInt(parts[3]);
            Block b = w.getBlockAt(x, y, z);
            // Every protected block becomes air, which removes the pasted structure, chests
            // included.
            b.setType(Material.AIR);
            // remove metadata
            b.removeMetadata("huina_event_block", plugin);
            b.removeMetadata("huina_event_chest", plugin);
            b.removeMetadata("huina_event_locked", plugin);
            b.removeMetadata("huina_event_opened", plugin);
        }
        eventBlocks.clear();
        eventChests.clear();
        // Nulling currentEventLocation marks that no event runs, which makes pending delayed
        // cleanups skip and the next paste skip its own cleanup.
        lastClipboard = null;
        currentEventLocation = null;

        plugin.getLogger().info("EventSystem: event cleaned up.");
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        // Drops editor state so a player who rejoins isn't still waiting for a chance line.
        awaitingChanceChat.remove(e.getPlayer().getUniqueId());
        lootEditorOpen.remove(e.getPlayer().getUniqueId());
    }

    /**
     * Removes the running event's blocks and holograms before the listeners are unregistered.
     */
    public void disable() {
        cleanupEvent();
        HandlerList.unregisterAll(this);
    }
}
