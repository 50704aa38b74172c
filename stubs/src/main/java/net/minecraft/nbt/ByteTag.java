// Stand-in for Minecraft's byte NBT tag (booleans are stored as bytes).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record ByteTag(byte value) implements Tag {
    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    public static ByteTag valueOf(boolean value) {
        return new ByteTag((byte) (value ? 1 : 0));
    }

    public byte getId() { return TAG_BYTE; }
    public Tag copy() { return this; }
    public void write(DataOutput out) throws IOException { out.writeByte(value); }
    public String toString() { return value + "b"; }
}
