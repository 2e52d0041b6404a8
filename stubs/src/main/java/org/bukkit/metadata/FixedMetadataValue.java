// Stand-in for the Paper API: a metadata value owned by a plugin.
package org.bukkit.metadata;

import org.bukkit.plugin.java.JavaPlugin;

public class FixedMetadataValue {
    private final JavaPlugin owningPlugin;
    private final Object value;

    public FixedMetadataValue(JavaPlugin owningPlugin, Object value) {
        this.owningPlugin = owningPlugin;
        this.value = value;
    }

    public JavaPlugin getOwningPlugin() {
        return owningPlugin;
    }

    public boolean asBoolean() {
        // A number gives false here; Bukkit gives true for any nonzero number.
        return value instanceof Boolean b ? b : Boolean.parseBoolean(String.valueOf(value));
    }
}
