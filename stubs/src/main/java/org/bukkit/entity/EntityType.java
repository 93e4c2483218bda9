// Stand-in for the Bukkit API's EntityType: the entities the stand-in world holds.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, TNT, ARROW, LIGHTNING_BOLT
}
