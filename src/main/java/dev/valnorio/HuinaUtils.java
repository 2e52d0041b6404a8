/*
 * Serves as the plugin's entry point. On enable it stores itself in a static field, registers the
 * TNT, talisman, trapka and modifier listeners, and builds the event system. On disable it stops
 * that system's repeating events. Player commands are routed by name to static give methods or to
 * the modifier instance, so onEnable must have run first because onCommand uses the modifikatori
 * field it sets.
 */
package dev.valnorio;

import dev.valnorio.eventsystem.EventSystem;
import dev.valnorio.raznoe.CustomTNT;
import dev.valnorio.raznoe.Modifikatori;
import dev.valnorio.raznoe.Talismans;
import dev.valnorio.raznoe.Trapki;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class HuinaUtils extends JavaPlugin {
    /**
     * Null until onEnable runs; listeners read it through getInstance to schedule their tasks.
     */
    private static HuinaUtils instance;

    private Modifikatori modifikatori;
    private EventSystem eventSystem;

    @Override
    public void onEnable() {
        // Assigned before any listener is built, so code that calls getInstance during or after
        // setup gets this plugin.
        instance = this;
        getLogger().info("HuinaUtils включён!");

        // Регистрируем ивенты
        Bukkit.getPluginManager().registerEvents(new CustomTNT(), this);
        Bukkit.getPluginManager().registerEvents(new Talismans(), this);
        Bukkit.getPluginManager().registerEvents(new Trapki(this), this);

        // --- Модификаторы ---
        modifikatori = new Modifikatori(this);
        Bukkit.getPluginManager().registerEvents(modifikatori, this);

        // --- Ивенты ---
        eventSystem = new EventSystem(this);
        getLogger().info("EventSystem подключён.");
    }

    @Override
    public void onDisable() {
        // Останавливаем автоматические ивенты при выключении сервера/плагина
        if (eventSystem != null) {
            eventSystem.stopRepeatingEvents();
        }
        getLogger().info("HuinaUtils выключен!");
    }

    public static HuinaUtils getInstance() {
        return instance;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-players get an error and true, so the server does not also print the command's
        // usage.
        if (!(sender instanceof Player p)) {
            sender.sendMessage("§cКоманда доступна только игрокам!");
            return true;
        }

        if (command.getName().equalsIgnoreCase("givetnt")) {
            CustomTNT.giveAllTNT(p);
            p.sendMessage("§aВы получили набор кастомных динамитов!");
            return true;
        }

        if (command.getName().equalsIgnoreCase("givetalisman")) {
            Talismans.giveDamageTalisman(p);
            p.sendMessage("§aВы получили §cТалисман Урона§a!");
            return true;
        }

        if (command.getName().equalsIgnoreCase("givetrapka")) {
            Trapki.giveTrapka(p);
            p.sendMessage("§eВы получили Трапку!");
            return true;
        }

        // --- Команда для выдачи модификаторов ---
        if (command.getName().equalsIgnoreCase("givemodifiers")) {
            modifikatori.giveAllModifiers(p);
            return true;
        }

        // False for an unhandled command name makes the server show that command's usage text.
        return false;
    }
}
