// Stand-in for the Paper API: an online player. Keeps, in order, the messages and titles it is sent.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

public class Player extends HumanEntity implements CommandSender {
    public final List<String> messages = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private boolean op;
    private int level;
    private InventoryView openView;

    public Player(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        titles.add(title + " / " + subtitle);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {}

    /** A permission set for this player wins; else an op has all, and others have those whose plugin.yml default is true. */
    @Override
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        return set != null ? set : op || "true".equals(String.valueOf(Bukkit.getPluginManager().getPermissionDefault(permission)));
    }

    public void addAttachment(JavaPlugin plugin, String permission, boolean value) {
        permissions.put(permission, value);
    }

    /** Closes the open view, fires InventoryOpenEvent and opens the inventory unless the event was cancelled. */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        InventoryView view = new InventoryView(inventory, this);
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return null;
        openView = view;
        return view;
    }

    public void closeInventory() {
        InventoryView view = openView;
        openView = null;
        if (view != null) Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
    }

    /** The open view, or null when none is open. */
    public InventoryView getOpenInventory() {
        return openView;
    }
}
