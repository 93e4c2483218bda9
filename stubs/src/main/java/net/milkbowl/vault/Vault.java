// Stand-in for the Vault plug-in: it registers an in-memory Economy in which balances start at 0.
package net.milkbowl.vault;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {

    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Economy.class, new Economy() {
            private final Map<UUID, Double> balances = new HashMap<>();

            public double getBalance(Player player) {
                return balances.getOrDefault(player.getUniqueId(), 0.0);
            }

            public boolean has(Player player, double amount) {
                return getBalance(player) >= amount;
            }

            public boolean withdrawPlayer(Player player, double amount) {
                // A negative amount or a short balance gives plain false, unlike Vault, whose
                // withdrawPlayer returns an EconomyResponse.
                if (amount < 0 || !has(player, amount)) return false;
                balances.put(player.getUniqueId(), getBalance(player) - amount);
                return true;
            }

            public boolean depositPlayer(Player player, double amount) {
                if (amount < 0) return false;
                balances.put(player.getUniqueId(), getBalance(player) + amount);
                return true;
            }

            public String format(double amount) {
                return String.format(Locale.US, "$%,.2f", amount);
            }
        }, this);
    }
}
