// Stand-in for the Paper API: an armor stand, used by the plugin as a hologram.
package org.bukkit.entity;

public class ArmorStand extends LivingEntity {
    private boolean visible = true;
    private boolean marker;
    private boolean gravity = true;
    private boolean customNameVisible;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    public void setCustomNameVisible(boolean customNameVisible) {
        this.customNameVisible = customNameVisible;
    }
}
