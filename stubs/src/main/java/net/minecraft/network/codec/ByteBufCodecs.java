// Stand-in for Minecraft's basic stream codecs.
package net.minecraft.network.codec;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<FriendlyByteBuf, Boolean> BOOL = StreamCodec.of(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);
    StreamCodec<FriendlyByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    /**
     * No length cap here, unlike Minecraft's STRING_UTF8, which limits strings to 32767
     * characters.
     */
    StreamCodec<FriendlyByteBuf, String> STRING_UTF8 = StreamCodec.of(FriendlyByteBuf::writeUtf, FriendlyByteBuf::readUtf);
    StreamCodec<FriendlyByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of(FriendlyByteBuf::writeNbt, FriendlyByteBuf::readNbt);

    static <B extends FriendlyByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return element -> StreamCodec.of((buf, values) -> {
            buf.writeVarInt(values.size());
            for (V value : values) {
                element.encode(buf, value);
            }
        }, buf -> {
            int size = buf.readVarInt();
            List<V> values = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                values.add(element.decode(buf));
            }
            return values;
        });
    }
}
