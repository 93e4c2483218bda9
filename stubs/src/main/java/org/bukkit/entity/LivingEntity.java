// Stand-in for the Bukkit API's LivingEntity: health (20, dead at 0), fire ticks and potion effects.
package org.bukkit.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {

    private double health = 20;
    private int fireTicks;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();

    public LivingEntity(EntityType type, Location location) {
        super(type, location);
    }

    public double getHealth() { return health; }
    /**
     * No damage event or death happens here; health only drops, stopping at 0.
     */
    public void damage(double amount) { health = Math.max(0, health - amount); }
    public int getFireTicks() { return fireTicks; }
    public void setFireTicks(int ticks) { fireTicks = ticks; }
    public Collection<PotionEffect> getActivePotionEffects() { return effects.values(); }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }
}
