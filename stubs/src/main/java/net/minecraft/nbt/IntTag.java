// Stand-in for Minecraft's int NBT tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record IntTag(int value) implements Tag {
    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    public byte getId() { return TAG_INT; }
    public Tag copy() { return this; }
    public void write(DataOutput out) throws IOException { out.writeInt(value); }
    public String toString() { return Integer.toString(value); }
}
