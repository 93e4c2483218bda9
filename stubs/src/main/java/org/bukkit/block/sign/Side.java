// Stand-in for the Bukkit API's sign Side.
package org.bukkit.block.sign;

public enum Side {
    FRONT, BACK
}
