// Stand-in for NeoForge's common (c:) tags that the mod reads.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class Tags {
    private Tags() {
    }

    public static final class Blocks {
        public static final TagKey<net.minecraft.world.level.block.Block> ORES = tag("ores");
        public static final TagKey<net.minecraft.world.level.block.Block> ORE_RATES_SPARSE = tag("ore_rates/sparse");
        public static final TagKey<net.minecraft.world.level.block.Block> ORE_RATES_DENSE = tag("ore_rates/dense");
        public static final TagKey<net.minecraft.world.level.block.Block> STORAGE_BLOCKS = tag("storage_blocks");

        private static TagKey<net.minecraft.world.level.block.Block> tag(String name) {
            return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", name));
        }
    }

    public static final class Items {
        public static final TagKey<net.minecraft.world.item.Item> RAW_MATERIALS =
                TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "raw_materials"));
    }
}
