// Stand-in for Towny's TownyAPI: residents by UUID and towns by claimed chunk, filled by the stand-in console.
package com.palmergames.bukkit.towny;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.palmergames.bukkit.towny.object.Nation;
import com.palmergames.bukkit.towny.object.Resident;
import com.palmergames.bukkit.towny.object.Town;

import org.bukkit.Location;

public class TownyAPI {

    private static final TownyAPI instance = new TownyAPI();
    private final Map<UUID, Resident> residents = new HashMap<>();
    private final Map<String, Town> towns = new HashMap<>();
    private final Map<String, Nation> nations = new HashMap<>();
    private final Map<String, Town> claims = new HashMap<>();

    public static TownyAPI getInstance() { return instance; }

    /** A new server starts with no towns. */
    public static void reset() {
        instance.residents.clear();
        instance.towns.clear();
        instance.nations.clear();
        instance.claims.clear();
    }

    public Resident getResident(UUID uuid) { return residents.get(uuid); }
    public Town getTown(Location location) { return claims.get(chunk(location)); }

    /** The resident lives in the town, and the town belongs to the nation when one is named. */
    public void join(UUID resident, String town, String nation) {
        Town t = towns.computeIfAbsent(town, Town::new);
        if (nation != null) t.setNation(nations.computeIfAbsent(nation, Nation::new));
        residents.put(resident, new Resident(t));
    }

    public void claim(String town, Location location) {
        claims.put(chunk(location), towns.computeIfAbsent(town, Town::new));
    }

    private static String chunk(Location location) {
        // Town blocks are fixed at 16 here, while Towny reads their size from its config.
        return location.getWorld().getName() + ":" + (location.getBlockX() >> 4) + ":" + (location.getBlockZ() >> 4);
    }
}
