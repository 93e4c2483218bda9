// Stand-in for the Bukkit API's SignSide: four lines of text.
package org.bukkit.block.sign;

public class SignSide {

    private final String[] lines = {"", "", "", ""};

    public String[] getLines() { return lines.clone(); }
    public void setLine(int index, String line) { lines[index] = line; }
}
