// Stand-in for Vault's Economy service: the calls RowMissiles and the stand-in console make.
package net.milkbowl.vault.economy;

import org.bukkit.entity.Player;

public interface Economy {
    double getBalance(Player player);
    boolean has(Player player, double amount);
    /**
     * Vault returns an EconomyResponse here, not a boolean.
     */
    boolean withdrawPlayer(Player player, double amount);
    boolean depositPlayer(Player player, double amount);
    String format(double amount);
}
