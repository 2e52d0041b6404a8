// Stand-in for the Paper API: particle kinds (the stand-in world shows none).
package org.bukkit;

public enum Particle {
    FLAME, LARGE_SMOKE, CLOUD, DUST, FIREWORK, PORTAL, BLOCK_CRUMBLE, FALLING_DUST;

    public record DustOptions(Color color, float size) {}
}
