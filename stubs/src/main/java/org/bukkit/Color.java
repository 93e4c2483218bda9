// Stand-in for the Bukkit API's Color: the trail colours the plug-in names.
package org.bukkit;

public final class Color {

    public static final Color GRAY = new Color();
    public static final Color AQUA = new Color();
    public static final Color ORANGE = new Color();
    public static final Color BLUE = new Color();
    public static final Color GREEN = new Color();
    public static final Color PURPLE = new Color();
    public static final Color YELLOW = new Color();
    public static final Color RED = new Color();
    public static final Color LIME = new Color();
    public static final Color WHITE = new Color();

    /**
     * Unlike Bukkit's, these colours carry no RGB values.
     */
    private Color() {
    }
}
