// Stand-in for the Paper API: the base of a plugin, set up by PluginManager.loadPlugin from its plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabExecutor;

public abstract class JavaPlugin implements TabExecutor {
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private String name;
    private File dataFolder;
    private Logger logger;
    private boolean enabled;

    /** Called once by the loader: name, data folder plugins/<name>/, logger and the declared commands. */
    @SuppressWarnings("unchecked")
    public final void init(Map<String, Object> description, File dataFolder) {
        this.name = (String) description.get("name");
        this.dataFolder = dataFolder;
        // The stub uses an anonymous logger without the plugin-name prefix that Bukkit's plugin
        // logger adds.
        this.logger = Logger.getAnonymousLogger();
        ((Map<String, Object>) description.getOrDefault("commands", Map.of()))
                .keySet().forEach(command -> commands.put(command, new PluginCommand(command, this)));
    }

    public String getName() {
        return name;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    /** Copies a resource of the plugin's jar into the data folder, keeping an existing file unless replace. */
    public void saveResource(String path, boolean replace) {
        File out = new File(dataFolder, path);
        // An existing file is kept silently in this stub, whereas Bukkit also logs a warning that
        // the file already exists.
        if (out.exists() && !replace) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Copy failures are rethrown here, whereas Bukkit logs them at SEVERE and returns.
            throw new UncheckedIOException(e);
        }
    }

    public void onEnable() {}

    public void onDisable() {}

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return null;
    }
}
