package me.elravex.rowmissiles.utility;

import org.bukkit.Location;

public class Calculations {

    /**
     * Straight-line distance between the two locations, truncated to whole blocks.
     */
    public static int getDistance(Location from, Location to) {
        // The cast truncates toward zero, so 500.9 blocks counts as 500.
        return (int) from.distance(to);
    }
}
