// Stand-in for the Paper API: the server facade. It holds one running server in memory: the world "world",
// the online players, the plugins, the scheduler and the console. The host (tests, the start) calls startServer and addPlayer.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static final List<World> worlds = new ArrayList<>();
    private static final List<Player> players = new ArrayList<>();
    private static PluginManager pluginManager;
    private static BukkitScheduler scheduler;
    private static ConsoleCommandSender console;

    private Bukkit() {}

    /** Starts a fresh server whose plugins live in serverFolder/plugins. */
    public static void startServer(File serverFolder) {
        worlds.clear();
        players.clear();
        worlds.add(new World("world"));
        pluginManager = new PluginManager(new File(serverFolder, "plugins"));
        scheduler = new BukkitScheduler();
        console = new ConsoleCommandSender();
    }

    /** A player joins, standing on the floor of the first world. */
    public static Player addPlayer(String name) {
        World world = worlds.get(0);
        Player player = world.addEntity(new Player(name), new Location(world, 0.5, World.MIN_HEIGHT + 1, 0.5));
        players.add(player);
        return player;
    }

    public static List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    public static World getWorld(String name) {
        return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null);
    }

    public static List<Player> getOnlinePlayers() {
        return new ArrayList<>(players);
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }

    public static ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, title);
    }

    /** Runs a command line (without the slash) as the sender; false when no enabled plugin declares the command. */
    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            PluginCommand command = plugin.isEnabled() ? plugin.getCommand(words[0].toLowerCase()) : null;
            if (command != null) {
                return command.execute(sender, words[0], java.util.Arrays.copyOfRange(words, 1, words.length));
            }
        }
        return false;
    }
}
