// Stand-in for the Bukkit API's BlockData: the data of a block; only a dispenser's (Directional) carries any.
package org.bukkit.block.data;

public class BlockData {
}
