// Stand-in for DataFixerUpper's MapCodec: writes a value as fields of a compound tag.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public abstract class MapCodec<A> {
    public abstract void encode(A value, CompoundTag into);

    public abstract A decode(CompoundTag from);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    public Codec<A> codec() {
        // A non-compound tag decodes as empty here; DataFixerUpper reports an error.
        return Codec.of(value -> {
            CompoundTag tag = new CompoundTag();
            encode(value, tag);
            return tag;
        }, (Tag tag) -> decode(tag instanceof CompoundTag c ? c : new CompoundTag()));
    }

    /** A codec with no fields that always decodes to a fresh value from the factory. */
    public static <A> MapCodec<A> unit(Supplier<A> factory) {
        return new MapCodec<>() {
            public void encode(A value, CompoundTag into) {
            }

            public A decode(CompoundTag from) {
                return factory.get();
            }
        };
    }
}
