// Stand-in for the server's console: starts the stand-in server in the current folder, loads and enables the
// plugin jar named on the command line and joins one op player, "Admin". Each line of standard input is then
// played as that player: "/command args" is typed, "!click N" clicks raw slot N of the open view,
// "!wait N" lets N ticks pass, anything else is said in chat (with the open view closed first, as in the game).
// After each line it prints what the player was sent, the open view and what the player holds. The plugin is
// disabled at the end of input.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main {
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: Main <plugin jar>");
            System.exit(2);
        }
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Bukkit.startServer(new File("."));
        PluginManager plugins = Bukkit.getPluginManager();
        URL jar = new File(args[0]).toURI().toURL();
        JavaPlugin plugin = plugins.loadPlugin(new URLClassLoader(new URL[] {jar}, Main.class.getClassLoader()));
        plugins.enablePlugin(plugin);
        Player player = Bukkit.addPlayer("Admin");
        player.setOp(true);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        int seen = 0;
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            out.println("> " + line);
            String[] words = line.split("\\s+");
            if (line.startsWith("/")) {
                if (!Bukkit.dispatchCommand(player, line.substring(1))) out.println("Unknown command.");
            } else if (words[0].equals("!click") && player.getOpenInventory() != null) {
                plugins.callEvent(new InventoryClickEvent(player.getOpenInventory(), Integer.parseInt(words[1])));
            } else if (words[0].equals("!wait")) {
                Bukkit.getScheduler().advance(Long.parseLong(words[1]));
            } else {
                player.closeInventory(); // as in the game, chat is typed with no menu open
                AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player, line);
                plugins.callEvent(chat);
                if (!chat.isCancelled()) out.println("<Admin> " + line);
            }
            for (; seen < player.messages.size(); seen++) out.println("[chat] " + player.messages.get(seen));
            player.titles.forEach(title -> out.println("[title] " + title));
            player.titles.clear();
            if (player.getOpenInventory() != null) print(out, "open: " + player.getOpenInventory().getTitle(), player.getOpenInventory().getTopInventory());
            print(out, "holds:", player.getInventory());
        }
        plugins.disablePlugin(plugin);
    }

    private static void print(PrintStream out, String heading, Inventory inventory) {
        out.println(heading);
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) out.println("  " + slot + ": " + inventory.getItem(slot));
        }
    }
}
