/*
 * Wraps Vault's Economy service. setup() looks up the registered provider once and caches it.
 * hasEnough, withdraw and format then delegate to that cached provider, so they need setup() to
 * have returned true first. isEnabled reports whether it did.
 */
package me.elravex.rowmissiles.economy;

import me.elravex.rowmissiles.RowMissiles;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Prices are paid through Vault's Economy service.
 */
public class EconomyManager {

    private final RowMissiles plugin;
    /**
     * Null until setup() finds a provider.
     */
    private Economy economy;

    public EconomyManager(RowMissiles plugin) {
        this.plugin = plugin;
    }

    /**
     * False when Vault is not loaded or no economy is registered with it.
     */
    public boolean setup() {
        // Checked before the services lookup, so a server without Vault returns false without
        // asking for a registration.
        if (plugin.getServer().getPluginManager().getPlugin("Vault") == null) return false;
        RegisteredServiceProvider<Economy> provider = plugin.getServer().getServicesManager().getRegistration(Economy.class);
        if (provider == null) return false;
        economy = provider.getProvider();
        return economy != null;
    }

    public boolean isEnabled() { return economy != null; }

    /**
     * Delegates the balance check to the cached provider, with the same price later passed to
     * withdraw.
     */
    public boolean hasEnough(Player player, double price) {
        return economy.has(player, price);
    }

    public void withdraw(Player player, double price) {
        economy.withdrawPlayer(player, price);
    }

    public String format(double price) {
        return economy.format(price);
    }
}
