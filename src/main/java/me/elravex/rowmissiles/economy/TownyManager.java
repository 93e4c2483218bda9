/*
 * Wraps an optional Towny dependency through reflection, so the plugin can run without it. setup
 * must be called first: it reads towny.enabled, looks up the TownyAPI singleton and sets the
 * available flag, and it always returns true. Each query resolves the player's resident and town,
 * and the town at a location, by looking up methods by name on the returned objects. It then
 * compares towns or nations by their name strings. When Towny is unavailable, canLaunch and
 * canBeTargeted allow the action and the other queries answer false or an empty string; a
 * reflective error gives false, except in canBeTargeted (true) and getPlayerTownName (empty).
 */
package me.elravex.rowmissiles.economy;

import java.lang.reflect.Method;
import java.util.UUID;

import me.elravex.rowmissiles.RowMissiles;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class TownyManager {

    private final RowMissiles plugin;
    /**
     * Holds the object returned by TownyAPI.getInstance, typed as Object so that no Towny class is
     * needed at compile time; it is null until setup hooks it.
     */
    private Object townyAPI;
    /**
     * Only setup sets this flag, and it is true only when townyAPI is non-null. Every query checks
     * it first, so townyAPI is not dereferenced while unset.
     */
    private boolean available = false;

    public TownyManager(RowMissiles plugin) {
        this.plugin = plugin;
    }

    public boolean setup() {
        // A missing towny.enabled key counts as enabled.
        if (!plugin.getConfig().getBoolean("towny.enabled", true)) {
            available = false;
            return true; // Disabled by config, not a failure
        }
        
        try {
            // Class.forName throws when Towny is not loaded; the catch below turns that into the
            // unavailable state rather than a failure.
            Class<?> apiClass = Class.forName("com.palmergames.bukkit.towny.TownyAPI");
            Method getInstance = apiClass.getMethod("getInstance");
            townyAPI = getInstance.invoke(null);
            available = townyAPI != null;
            if (available) {
                plugin.getLogger().info("Towny API hooked successfully.");
            }
            return true; // Always return true, Towny is optional
        } catch (Exception e) {
            // Towny is optional, don't fail if not found
            plugin.getLogger().warning("Towny not found. Towny features disabled.");
            available = false;
            return true;
        }
    }
    
    public boolean isAvailable() { return available; }
    /**
     * Returns the same value as isAvailable: true only when the config enables Towny and the API
     * instance was obtained.
     */
    public boolean isEnabled() { return available; }

    /**
     * Checks run in this order: no resident or no town denies; no town at the launch spot allows;
     * a town with the same name allows; otherwise allies are consulted only when
     * towny.allow_allies is true. Example: a member of town A may launch from wilderness or from
     * A, but from town B only if allies are allowed and the ally check returns true.
     */
    public boolean canLaunch(Player player, Location launchLocation) {
        if (!available) return true;
        
        try {
            Method getResident = townyAPI.getClass().getMethod("getResident", UUID.class);
            Object resident = getResident.invoke(townyAPI, player.getUniqueId());
            
            // A player unknown to Towny, or one without a town, is denied even in wilderness,
            // because this runs before the location lookup.
            if (resident == null) return false;
            
            // Check if player has town
            Method hasTown = resident.getClass().getMethod("hasTown");
            if (!(boolean) hasTown.invoke(resident)) return false;
            
            // Get player's town
            Method getTown = resident.getClass().getMethod("getTown");
            Object playerTown = getTown.invoke(resident);
            
            // Get town at launch location
            Method getTownByLocation = townyAPI.getClass().getMethod("getTown", Location.class);
            Object targetTown = getTownByLocation.invoke(townyAPI, launchLocation);
            
            // No town at location - allow
            if (targetTown == null) return true;
            
            // Check if same town
            Method getName = playerTown.getClass().getMethod("getName");
            Method getTargetName = targetTown.getClass().getMethod("getName");
            String playerName = (String) getName.invoke(playerTown);
            String targetName = (String) getTargetName.invoke(targetTown);
            
            // Towns are matched by name string, not by object identity.
            if (playerName.equals(targetName)) return true;
            
            // Check allies
            if (!plugin.getConfig().getBoolean("towny.allow_allies", false)) return false;
            
            // getMethod needs an exact parameter type match, so the lookup uses the target town's
            // runtime class as the parameter type.
            Method hasAlly = playerTown.getClass().getMethod("hasTown", targetTown.getClass());
            return (boolean) hasAlly.invoke(playerTown, targetTown);
            
        } catch (Exception e) {
            // Any reflective failure denies the launch, including a missing method or a
            // NullPointerException from a null town.
            return false;
        }
    }

    /**
     * Returns true unless target protection is on and the location lies inside some town;
     * protection defaults to off.
     */
    public boolean canBeTargeted(Location targetLocation) {
        if (!available) return true;
        if (!plugin.getConfig().getBoolean("towny.target_protection", false)) return true;
        
        try {
            Method getTown = townyAPI.getClass().getMethod("getTown", Location.class);
            Object targetTown = getTown.invoke(townyAPI, targetLocation);
            return targetTown == null;
        } catch (Exception e) {
            // Unlike canLaunch, an error here leaves the location targetable.
            return true;
        }
    }
    
    /**
     * Unlike canLaunch, wilderness gives false here; the result is true only when the location is
     * inside the player's own town, matched by name.
     */
    public boolean sameTown(Player player, Location targetLocation) {
        if (!available) return false;
        
        try {
            Method getResident = townyAPI.getClass().getMethod("getResident", UUID.class);
            Object resident = getResident.invoke(townyAPI, player.getUniqueId());
            
            if (resident == null) return false;
            
            Method hasTown = resident.getClass().getMethod("hasTown");
            if (!(boolean) hasTown.invoke(resident)) return false;
            
            Method getTown = resident.getClass().getMethod("getTown");
            Object playerTown = getTown.invoke(resident);
            Method getTownByLoc = townyAPI.getClass().getMethod("getTown", Location.class);
            Object targetTown = getTownByLoc.invoke(townyAPI, targetLocation);
            
            if (targetTown == null) return false;
            
            Method getName = playerTown.getClass().getMethod("getName");
            Method getTargetName = targetTown.getClass().getMethod("getName");
            String playerName = (String) getName.invoke(playerTown);
            String targetName = (String) getTargetName.invoke(targetTown);
            
            return playerName.equals(targetName);
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Both the player's town and the town at the location must belong to a nation, and then the
     * nation names are compared; a null at any step gives false.
     */
    public boolean sameNation(Player player, Location targetLocation) {
        if (!available) return false;
        
        try {
            Method getResident = townyAPI.getClass().getMethod("getResident", UUID.class);
            Object resident = getResident.invoke(townyAPI, player.getUniqueId());
            
            if (resident == null) return false;
            
            Method hasTown = resident.getClass().getMethod("hasTown");
            if (!(boolean) hasTown.invoke(resident)) return false;
            
            Method getTown = resident.getClass().getMethod("getTown");
            Object playerTown = getTown.invoke(resident);
            Method getNation = playerTown.getClass().getMethod("getNation");
            Object playerNation = getNation.invoke(playerTown);
            
            if (playerNation == null) return false;
            
            Method getTownByLoc = townyAPI.getClass().getMethod("getTown", Location.class);
            Object targetTown = getTownByLoc.invoke(townyAPI, targetLocation);
            
            if (targetTown == null) return false;
            
            Method getTargetNation = targetTown.getClass().getMethod("getNation");
            Object targetNation = getTargetNation.invoke(targetTown);
            
            if (targetNation == null) return false;
            
            Method getName = playerNation.getClass().getMethod("getName");
            Method getTargetName = targetNation.getClass().getMethod("getName");
            String nationName = (String) getName.invoke(playerNation);
            String targetName = (String) getTargetName.invoke(targetNation);
            
            return nationName.equals(targetName);
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * An empty string stands for no Towny, no resident, no town, or any error, so callers cannot
     * tell these cases apart.
     */
    public String getPlayerTownName(Player player) {
        if (!available) return "";
        
        try {
            Method getResident = townyAPI.getClass().getMethod("getResident", UUID.class);
            Object resident = getResident.invoke(townyAPI, player.getUniqueId());
            
            if (resident == null) return "";
            
            Method hasTown = resident.getClass().getMethod("hasTown");
            if (!(boolean) hasTown.invoke(resident)) return "";
            
            Method getTown = resident.getClass().getMethod("getTown");
            Object town = getTown.invoke(resident);
            
            if (town == null) return "";
            
            Method getName = town.getClass().getMethod("getName");
            return (String) getName.invoke(town);
        } catch (Exception e) {
            return "";
        }
    }
}
