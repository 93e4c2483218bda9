// Stand-in for Towny's Resident: the town a player lives in.
package com.palmergames.bukkit.towny.object;

public class Resident {

    private final Town town;

    public Resident(Town town) {
        this.town = town;
    }

    public boolean hasTown() { return town != null; }
    /**
     * Towny throws NotRegisteredException when there is no town, but this gives null.
     */
    public Town getTown() { return town; }
}
