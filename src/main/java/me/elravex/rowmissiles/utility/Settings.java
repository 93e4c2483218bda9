/*
 * Reads plugin settings from the plugin's main configuration, with a default for each key. init
 * must be called before any getter, since each getter reads the stored plugin. Values are read
 * again on every call, so a reloaded configuration takes effect without restarting. Text values
 * have '&' colour codes translated, and numbers are returned as stored with no range checks.
 */
package me.elravex.rowmissiles.utility;

import me.elravex.rowmissiles.RowMissiles;

import org.bukkit.ChatColor;
import org.bukkit.Sound;

public class Settings {

    private static RowMissiles plugin;

    public static void init(RowMissiles pl) {
        plugin = pl;
    }

    public static boolean nukeWarningEnabled() {
        return plugin.getConfig().getBoolean("nuke_warning.enabled", true);
    }

    public static int nukeWarningCountdown() {
        return plugin.getConfig().getInt("nuke_warning.countdown_seconds", 10);
    }

    public static String nukeWarningTitle() {
        return ChatColor.translateAlternateColorCodes('&',
            plugin.getConfig().getString("nuke_warning.title", "&4&lNUKE INCOMING"));
    }

    public static String nukeWarningSubtitle() {
        return ChatColor.translateAlternateColorCodes('&',
            plugin.getConfig().getString("nuke_warning.subtitle", "&cTake cover!"));
    }

    public static boolean sirenEnabled() {
        return plugin.getConfig().getBoolean("siren.enabled", true);
    }

    public static int sirenRadius() {
        return plugin.getConfig().getInt("siren.radius", 200);
    }

    /**
     * An unknown or malformed sound name falls back to the ender dragon growl instead of failing.
     */
    public static Sound sirenSound() {
        String name = plugin.getConfig().getString("siren.sound", "ENTITY_ENDER_DRAGON_GROWL");
        try {
            return Sound.valueOf(name.toUpperCase());
        } catch (Exception e) {
            return Sound.ENTITY_ENDER_DRAGON_GROWL;
        }
    }

    /**
     * Read as a double and narrowed to float, which is the form the sound API takes.
     */
    public static float sirenVolume() {
        return (float) plugin.getConfig().getDouble("siren.volume", 2.0);
    }

    public static float sirenPitch() {
        return (float) plugin.getConfig().getDouble("siren.pitch", 0.5);
    }

    public static boolean screenShakeEnabled() {
        return plugin.getConfig().getBoolean("screen_shake.enabled", true);
    }

    public static int screenShakeRadius() {
        return plugin.getConfig().getInt("screen_shake.radius", 30);
    }

    public static int screenShakeIntensity() {
        return plugin.getConfig().getInt("screen_shake.intensity", 5);
    }

    public static boolean trailParticlesEnabled() {
        return plugin.getConfig().getBoolean("trail_particles.enabled", true);
    }

    public static int trailDensity() {
        return plugin.getConfig().getInt("trail_particles.density", 3);
    }

    public static boolean cooldownsEnabled() {
        return plugin.getConfig().getBoolean("cooldowns.enabled", true);
    }

    public static int cooldownSeconds() {
        return plugin.getConfig().getInt("cooldowns.seconds", 10);
    }

    public static boolean friendlyFirePreventTown() {
        return plugin.getConfig().getBoolean("friendly_fire.prevent_town", true);
    }

    public static boolean friendlyFirePreventNation() {
        return plugin.getConfig().getBoolean("friendly_fire.prevent_nation", false);
    }

    /**
     * Counted in ticks, 20 per second, so the default scans once a second.
     */
    public static int interceptorScanInterval() {
        return plugin.getConfig().getInt("interceptor.scan_interval", 20);
    }

    /**
     * InterceptorTask multiplies this by 50 to get milliseconds, so the default 60 ticks is 3
     * seconds.
     */
    public static int interceptorCooldownTicks() {
        return plugin.getConfig().getInt("interceptor.cooldown_ticks", 60);
    }
}
