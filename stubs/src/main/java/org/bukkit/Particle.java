// Stand-in for the Bukkit API's Particle: particles are only drawn by game clients, so they carry nothing.
package org.bukkit;

public enum Particle {
    EXPLOSION, DUST, SMOKE, LAVA, FIREWORK;

    public static class DustOptions {
        public DustOptions(Color color, float size) { }
    }
}
