/*
 * Gives every test a fresh server rooted in a new JUnit temporary folder, and disables the plugin
 * again after each test. Tests drive play through type for commands, fire for events and ticks for
 * scheduler time, and read chat through lastMessage.
 */
package dev.valnorio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in server, loads HuinaUtils from its plugin.yml as a server does, and joins an op player. */
public abstract class ServerTest {
    @TempDir
    File serverFolder;
    protected HuinaUtils plugin;
    protected World world;
    protected Player player;
    protected final List<String> log = new ArrayList<>();

    @BeforeEach
    void startServer() throws Exception {
        Bukkit.startServer(serverFolder);
        plugin = (HuinaUtils) Bukkit.getPluginManager().loadPlugin(getClass().getClassLoader());
        // Attached before enablePlugin so the enable messages land in log; anything logged during
        // loading is missed.
        plugin.getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                log.add(record.getMessage());
            }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        });
        Bukkit.getPluginManager().enablePlugin(plugin);
        world = Bukkit.getWorlds().get(0);
        player = Bukkit.addPlayer("Steve");
        player.setOp(true);
    }

    @AfterEach
    void stopServer() {
        Bukkit.getPluginManager().disablePlugin(plugin);
    }

    protected void type(Player who, String commandLine) {
        Bukkit.dispatchCommand(who, commandLine);
    }

    protected <T extends Event> T fire(T event) {
        Bukkit.getPluginManager().callEvent(event);
        // Returning the same event lets callers read isCancelled and other results after every
        // listener has run.
        return event;
    }

    protected void ticks(long count) {
        Bukkit.getScheduler().advance(count);
    }

    protected String lastMessage(Player who) {
        // Gives null instead of throwing when the player has received no message yet.
        return who.messages.isEmpty() ? null : who.messages.get(who.messages.size() - 1);
    }
}
