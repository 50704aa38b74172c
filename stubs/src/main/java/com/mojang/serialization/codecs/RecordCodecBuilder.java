// Stand-in for DataFixerUpper's RecordCodecBuilder: a record codec made of named fields.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.function.BiFunction;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;

public final class RecordCodecBuilder<O, F> {
    final MapCodec<F> field;
    final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, MapCodec<O>> builder) {
        return builder.apply(new Instance<>()).codec();
    }

    public static final class Instance<O> {
        /**
         * Only two-field groups exist here, where DataFixerUpper's group takes up to sixteen
         * fields.
         */
        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(f1, f2);
        }
    }

    public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
        public MapCodec<O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            return new MapCodec<>() {
                public void encode(O value, CompoundTag into) {
                    f1.field.encode(f1.getter.apply(value), into);
                    f2.field.encode(f2.getter.apply(value), into);
                }

                public O decode(CompoundTag from) {
                    return constructor.apply(f1.field.decode(from), f2.field.decode(from));
                }
            };
        }
    }
}
