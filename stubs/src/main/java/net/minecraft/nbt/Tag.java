// Stand-in for Minecraft's NBT tag: a value that can be copied and written to bytes.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;

    byte getId();

    Tag copy();

    void write(DataOutput out) throws IOException;

    default String getAsString() {
        return toString();
    }

    static Tag read(byte id, DataInput in) throws IOException {
        return switch (id) {
            case TAG_BYTE -> ByteTag.valueOf(in.readByte());
            case TAG_INT -> IntTag.valueOf(in.readInt());
            case TAG_LONG -> LongTag.valueOf(in.readLong());
            case TAG_STRING -> StringTag.valueOf(in.readUTF());
            case TAG_LIST -> ListTag.read(in);
            case TAG_COMPOUND -> CompoundTag.read(in);
            // Short, float, double and array tag ids end here as unknown; Minecraft reads those
            // tag types.
            default -> throw new IOException("Unknown tag id " + id);
        };
    }
}
