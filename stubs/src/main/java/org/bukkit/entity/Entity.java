// Stand-in for the Bukkit API's Entity: a type at a location in a world; arrows and lightning are plain entities.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {

    private final EntityType type;
    private Location location;

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location.clone();
    }

    public EntityType getType() { return type; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public void remove() { getWorld().remove(this); }
    /**
     * Ignored here; in Bukkit this stops the entity falling.
     */
    public void setGravity(boolean gravity) { }

    public boolean teleport(Location location) {
        this.location = location.clone();
        return true;
    }
}
