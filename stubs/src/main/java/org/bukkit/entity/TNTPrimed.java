// Stand-in for the Bukkit API's TNTPrimed: its fuse counts down each tick, then it explodes with its yield and is removed.
package org.bukkit.entity;

import org.bukkit.Location;

public class TNTPrimed extends Entity {

    private int fuseTicks = 80;
    private float yield = 4;
    private boolean incendiary;

    public TNTPrimed(Location location) {
        super(EntityType.TNT, location);
    }

    public void setFuseTicks(int fuseTicks) { this.fuseTicks = fuseTicks; }
    public void setYield(float yield) { this.yield = yield; }
    public void setIsIncendiary(boolean incendiary) { this.incendiary = incendiary; }

    public void tick() {
        if (--fuseTicks > 0) return;
        remove();
        getWorld().createExplosion(getLocation(), yield, incendiary, true);
    }
}
