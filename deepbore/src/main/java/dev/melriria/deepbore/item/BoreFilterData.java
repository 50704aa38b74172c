package dev.melriria.deepbore.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The data component carried by {@link ModItems#ORE_FILTER}: an allow list (or, if
 * {@code blacklist} is set, a deny list) of item ids.
 */
public record BoreFilterData(boolean blacklist, List<ResourceLocation> items) {
    /** Number of filter slots. */
    public static final int SLOTS = 5;

    public static final BoreFilterData EMPTY = new BoreFilterData(false, List.of());

    /**
     * Both fields are optional, so missing data decodes to a non-blacklist filter with no items.
     */
    public static final Codec<BoreFilterData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.BOOL.optionalFieldOf("blacklist", false).forGetter(BoreFilterData::blacklist),
        ResourceLocation.CODEC.listOf().optionalFieldOf("items", List.of()).forGetter(BoreFilterData::items)
    ).apply(instance, BoreFilterData::new));

    /**
     * Network form of the same two fields, used to sync the component to clients.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BoreFilterData> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.BOOL, BoreFilterData::blacklist,
        ResourceLocation.STREAM_CODEC.apply(ByteBufCodecs.list()), BoreFilterData::items,
        BoreFilterData::new
    );

    /** Immutable copy so the list cannot be changed or shared from outside. */
    public BoreFilterData {
        // Nothing limits the list to SLOTS entries here; duplicates and ids of removed items are
        // kept.
        items = List.copyOf(items);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** Whether the item passes this filter. */
    public boolean allows(Item blockItem) {
        // Air and null are rejected in either mode, so a blacklist never lets them through.
        if (blockItem == null || blockItem == Items.AIR) {
            return false;
        }
        // In whitelist mode an empty filter allows nothing; in blacklist mode it allows everything
        // except air.
        boolean listed = items.contains(BuiltInRegistries.ITEM.getKey(blockItem));
        // whitelist: only listed items allowed. blacklist: only unlisted items allowed.
        return blacklist != listed;
    }

    /** Stacks built from the configured ids, skipping unknown ones. */
    public List<ItemStack> asStacks() {
        List<ItemStack> stacks = new ArrayList<>();
        for (ResourceLocation id : items) {
            // Unknown ids resolve to air and are dropped, so the result can be shorter than items.
            Item item = BuiltInRegistries.ITEM.get(id);
            if (item != Items.AIR) {
                stacks.add(new ItemStack(item));
            }
        }
        return stacks;
    }

    /** Builds filter data from the given stacks, skipping empty ones. */
    public static BoreFilterData fromStacks(boolean blacklist, List<ItemStack> stacks) {
        List<ResourceLocation> ids = new ArrayList<>();
        for (ItemStack stack : stacks) {
            // Empty slots are dropped, so ids are compacted and lose their slot positions.
            if (stack != null && !stack.isEmpty()) {
                ids.add(BuiltInRegistries.ITEM.getKey(stack.getItem()));
            }
        }
        return new BoreFilterData(blacklist, ids);
    }
}
