// Stand-in for Minecraft's long NBT tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record LongTag(long value) implements Tag {
    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    public byte getId() { return TAG_LONG; }
    public Tag copy() { return this; }
    public void write(DataOutput out) throws IOException { out.writeLong(value); }
    public String toString() { return value + "L"; }
}
