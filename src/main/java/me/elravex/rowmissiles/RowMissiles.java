/*
 * Bootstraps the missiles plugin. On enable it saves the default config, initializes Settings and
 * loads missile definitions through Config. It then builds the economy and Towny managers,
 * registers the missiles command and two listeners, optionally starts a resource pack host, and
 * schedules InterceptorTask. A static instance exposes the plugin once onEnable has begun, and the
 * managers are reached through getters. reloadPlugin rereads the config and missiles but leaves
 * managers, listeners and the task untouched.
 */
package me.elravex.rowmissiles;

import me.elravex.rowmissiles.commands.MissileCommand;
import me.elravex.rowmissiles.economy.EconomyManager;
import me.elravex.rowmissiles.economy.TownyManager;
import me.elravex.rowmissiles.gui.ShopListener;
import me.elravex.rowmissiles.listeners.LaunchListener;
import me.elravex.rowmissiles.models.ResourcePackManager;
import me.elravex.rowmissiles.tasks.InterceptorTask;
import me.elravex.rowmissiles.utility.Config;
import me.elravex.rowmissiles.utility.Settings;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public final class RowMissiles extends JavaPlugin {

    private static RowMissiles instance;
    private EconomyManager economyManager;
    private TownyManager townyManager;
    private ResourcePackManager resourcePackManager;

    @Override
    public void onEnable() {
        // Set first so that getInstance returns this plugin to any code run during the steps
        // below.
        instance = this;
        
        // Save default config if it doesn't exist
        saveDefaultConfig();
        
        // Initialize Settings
        Settings.init(this);
        
        // Load missiles from config
        Config.loadMissiles(this);
        
        // Setup Economy
        economyManager = new EconomyManager(this);
        // A failed economy setup stops enabling here. The plugin is disabled, so the command,
        // listeners, pack host and interceptor task are never registered, and townyManager stays
        // null.
        if (!economyManager.setup()) {
            getLogger().severe("Vault not found. Disabling.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        
        // Setup Towny
        townyManager = new TownyManager(this);
        // The result is ignored because setup returns true in every path; when Towny is absent or
        // disabled, its queries simply fall back to defaults.
        townyManager.setup();
        
        getCommand("missiles").setExecutor(new MissileCommand(this));
        Bukkit.getPluginManager().registerEvents(new LaunchListener(this), this);
        Bukkit.getPluginManager().registerEvents(new ShopListener(this), this);
        
        // Auto hosting defaults to on when the key is missing. When it is off, resourcePackManager
        // stays null, which onDisable checks before stopping it.
        if (getConfig().getBoolean("resource_pack.auto_host", true)) {
            resourcePackManager = new ResourcePackManager(this);
            resourcePackManager.start();
        }
        
        // Starts after a 20-tick delay and repeats every 20 ticks, about once per second at the
        // normal 20 ticks per second.
        new InterceptorTask(this).runTaskTimer(this, 20L, 20L);
        
        getLogger().info("RowMissiles v2.0 enabled.");
    }

    @Override
    public void onDisable() {
        if (resourcePackManager != null) {
            resourcePackManager.stop();
        }
        getLogger().info("RowMissiles disabled.");
    }

    public static RowMissiles getInstance() { return instance; }
    public EconomyManager getEconomyManager() { return economyManager; }
    public TownyManager getTownyManager() { return townyManager; }
    
    public String getPrefix() {
        // Ampersand codes such as &3 become color codes; the default prefix is used when the key
        // is absent.
        return ChatColor.translateAlternateColorCodes('&', 
            getConfig().getString("prefix", "&3&lMissiles &8| "));
    }
    
    /**
     * Only the config and missile list are refreshed; Settings.init is not rerun, and the managers
     * keep their current state.
     */
    public void reloadPlugin() {
        reloadConfig();
        Config.loadMissiles(this);
    }
}
