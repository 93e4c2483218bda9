// Stand-in for Towny's Town: a name and the nation it belongs to, if any.
package com.palmergames.bukkit.towny.object;

public class Town {

    private final String name;
    private Nation nation;

    public Town(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public Nation getNation() { return nation; }
    /**
     * Towny's getNation throws NotRegisteredException when there is no nation, but this gives
     * null.
     */
    public void setNation(Nation nation) { this.nation = nation; }
}
