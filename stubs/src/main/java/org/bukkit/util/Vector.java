// Stand-in for the Bukkit API's Vector: a direction; the stand-in's arrows do not fly, so it keeps none.
package org.bukkit.util;

public class Vector {

    /**
     * The x, y and z are ignored, whereas Bukkit's Vector stores them.
     */
    public Vector(double x, double y, double z) {
    }
}
