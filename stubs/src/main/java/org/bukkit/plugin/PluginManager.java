// Stand-in for the Paper API: loads plugins from their plugin.yml, registers their listeners and calls events.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Keeps the loaded plugins, their registered listeners and the permission defaults from plugin.yml
 * in memory.
 */
public class PluginManager {
    private final File pluginsFolder;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<Listener, JavaPlugin> listeners = new LinkedHashMap<>();
    private final Map<String, Object> permissionDefaults = new HashMap<>();

    public PluginManager(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
    }

    /** Reads plugin.yml through the plugin's class loader (its jar, or the classpath) and creates its main class. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("plugin.yml not found");
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(description, new File(pluginsFolder, (String) description.get("name")));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
                .forEach((name, permission) -> permissionDefaults.put(name, permission.get("default")));
        plugins.add(plugin);
        return plugin;
    }

    public List<JavaPlugin> getPlugins() {
        return new ArrayList<>(plugins);
    }

    public Object getPermissionDefault(String permission) {
        return permissionDefaults.getOrDefault(permission, "op");
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(true);
    }

    /** Calls onDisable, cancels the plugin's tasks and unregisters its listeners. */
    public void disablePlugin(JavaPlugin plugin) {
        if (!plugin.isEnabled()) return;
        plugin.setEnabled(false);
        Bukkit.getScheduler().cancelTasks(plugin);
        unregisterEvents(plugin);
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.put(listener, plugin);
    }

    /** Unregisters one listener, or every listener of a plugin. */
    public void unregisterEvents(Object listenerOrPlugin) {
        listeners.entrySet().removeIf(e -> e.getKey() == listenerOrPlugin || e.getValue() == listenerOrPlugin);
    }

    /** Runs each registered @EventHandler whose parameter type takes the event. */
    public void callEvent(Event event) {
        // Handlers run in listener registration order, with no EventPriority sorting and no
        // ignoreCancelled check, and only public methods are found. Bukkit sorts handlers by
        // priority, skips cancelled events for ignoreCancelled handlers and also finds non-public
        // handlers.
        for (Listener listener : new ArrayList<>(listeners.keySet())) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event) && listeners.containsKey(listener)) {
                    try {
                        method.invoke(listener, event);
                    } catch (InvocationTargetException e) {
                        // A handler's exception is rethrown here and stops the dispatch, whereas
                        // Bukkit logs it and goes on to the remaining handlers.
                        throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
