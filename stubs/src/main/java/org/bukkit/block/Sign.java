// Stand-in for the Bukkit API's Sign: a front and a back side of four lines.
package org.bukkit.block;

import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;

public class Sign extends BlockState {

    private final SignSide front = new SignSide();
    private final SignSide back = new SignSide();

    public Sign(Block block) {
        super(block);
    }

    public SignSide getSide(Side side) {
        return side == Side.FRONT ? front : back;
    }
}
