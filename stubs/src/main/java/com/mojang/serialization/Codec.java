// Stand-in for DataFixerUpper's Codec: turns a value into an NBT tag and back.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public interface Codec<A> {
    /**
     * A tag that is not a byte decodes to false, where DataFixerUpper reports an error.
     */
    Codec<Boolean> BOOL = of(ByteTag::valueOf, tag -> tag instanceof ByteTag b && b.value() != 0);

    Tag encode(A value);

    A decode(Tag tag);

    static <A> Codec<A> of(Function<A, Tag> encoder, Function<Tag, A> decoder) {
        return new Codec<>() {
            public Tag encode(A value) {
                return encoder.apply(value);
            }

            public A decode(Tag tag) {
                return decoder.apply(tag);
            }
        };
    }

    default Codec<List<A>> listOf() {
        return of(values -> {
            ListTag list = new ListTag();
            for (A value : values) {
                list.add(encode(value));
            }
            return list;
        }, tag -> {
            List<A> values = new ArrayList<>();
            if (tag instanceof ListTag list) {
                for (Tag element : list) {
                    values.add(decode(element));
                }
            }
            return values;
        });
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public void encode(A value, CompoundTag into) {
                // Writes even the default value, whereas DataFixerUpper omits a field equal to its
                // default.
                if (value != null) into.put(name, self.encode(value));
            }

            public A decode(CompoundTag from) {
                return from.contains(name) ? self.decode(from.get(name)) : defaultValue;
            }
        };
    }
}
