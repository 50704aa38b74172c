/*
 * Names each position a bore part can hold, with lowercase serialized names that become the ROLE
 * block-state values, and isCorner groups the four corner roles.
 */
package dev.melriria.deepbore.block;

import net.minecraft.util.StringRepresentable;

public enum BorePartRole implements StringRepresentable {
    NONE("none"),
    SHAFT("shaft"),
    TOWER("tower"),
    CORNER_NW("corner_nw"),
    CORNER_NE("corner_ne"),
    CORNER_SW("corner_sw"),
    CORNER_SE("corner_se");

    private final String name;

    BorePartRole(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return this.name;
    }

    public boolean isCorner() {
        return this == CORNER_NW || this == CORNER_NE || this == CORNER_SW || this == CORNER_SE;
    }
}
