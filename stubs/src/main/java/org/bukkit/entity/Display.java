// Stand-in for the Paper API: a display entity with its transformation.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public class Display extends Entity {
    private Transformation transformation;

    public void setTransformation(Transformation transformation) {
        this.transformation = transformation;
    }
}
