// Stand-in for the Bukkit API's PotionEffectType: the effects the plug-in gives.
package org.bukkit.potion;

public enum PotionEffectType {
    POISON, BLINDNESS, NAUSEA, SLOWNESS, WEAKNESS, MINING_FATIGUE
}
