// Stand-in for the Paper API: a 16x16 column of a world; only its persistent data is kept.
package org.bukkit;

import org.bukkit.persistence.PersistentDataContainer;

public class Chunk {
    private final PersistentDataContainer data = new PersistentDataContainer();

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }
}
