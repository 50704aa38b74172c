// Stand-in for Minecraft's vanilla items: the ones the mod names, block items of the vanilla blocks here.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    /**
     * Air is a plain block item here, unlike Minecraft, which gives it its own air item class.
     */
    public static final Item AIR = block(Blocks.AIR);
    public static final Item STONE = block(Blocks.STONE);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item OAK_LOG = block(Blocks.OAK_LOG);
    public static final Item SPRUCE_LOG = block(Blocks.SPRUCE_LOG);
    public static final Item BIRCH_LOG = block(Blocks.BIRCH_LOG);
    public static final Item JUNGLE_LOG = block(Blocks.JUNGLE_LOG);
    public static final Item ACACIA_LOG = block(Blocks.ACACIA_LOG);
    public static final Item DARK_OAK_LOG = block(Blocks.DARK_OAK_LOG);
    public static final Item CHERRY_LOG = block(Blocks.CHERRY_LOG);
    public static final Item MANGROVE_LOG = block(Blocks.MANGROVE_LOG);
    public static final Item OAK_LEAVES = block(Blocks.OAK_LEAVES);
    public static final Item SPRUCE_LEAVES = block(Blocks.SPRUCE_LEAVES);
    public static final Item BIRCH_LEAVES = block(Blocks.BIRCH_LEAVES);
    public static final Item JUNGLE_LEAVES = block(Blocks.JUNGLE_LEAVES);
    public static final Item ACACIA_LEAVES = block(Blocks.ACACIA_LEAVES);
    public static final Item DARK_OAK_LEAVES = block(Blocks.DARK_OAK_LEAVES);
    public static final Item CHERRY_LEAVES = block(Blocks.CHERRY_LEAVES);
    public static final Item MANGROVE_LEAVES = block(Blocks.MANGROVE_LEAVES);
    public static final Item AZALEA_LEAVES = block(Blocks.AZALEA_LEAVES);
    public static final Item OAK_SAPLING = block(Blocks.OAK_SAPLING);
    /**
     * These saplings, the propagule and both azaleas are plain items with no block, unlike
     * Minecraft, where each places its block; here using them on a block just passes.
     */
    public static final Item SPRUCE_SAPLING = plain("spruce_sapling");
    public static final Item BIRCH_SAPLING = plain("birch_sapling");
    public static final Item JUNGLE_SAPLING = plain("jungle_sapling");
    public static final Item ACACIA_SAPLING = plain("acacia_sapling");
    public static final Item DARK_OAK_SAPLING = plain("dark_oak_sapling");
    public static final Item CHERRY_SAPLING = plain("cherry_sapling");
    public static final Item MANGROVE_PROPAGULE = plain("mangrove_propagule");
    public static final Item AZALEA = plain("azalea");
    public static final Item FLOWERING_AZALEA = plain("flowering_azalea");
    public static final Item COAL_ORE = block(Blocks.COAL_ORE);
    public static final Item IRON_ORE = block(Blocks.IRON_ORE);
    public static final Item COPPER_ORE = block(Blocks.COPPER_ORE);
    public static final Item GOLD_ORE = block(Blocks.GOLD_ORE);
    public static final Item REDSTONE_ORE = block(Blocks.REDSTONE_ORE);
    public static final Item LAPIS_ORE = block(Blocks.LAPIS_ORE);
    public static final Item DIAMOND_ORE = block(Blocks.DIAMOND_ORE);
    public static final Item EMERALD_ORE = block(Blocks.EMERALD_ORE);
    public static final Item NETHER_QUARTZ_ORE = block(Blocks.NETHER_QUARTZ_ORE);
    public static final Item ANCIENT_DEBRIS = block(Blocks.ANCIENT_DEBRIS);
    public static final Item IRON_BLOCK = block(Blocks.IRON_BLOCK);
    public static final Item CHEST = block(Blocks.CHEST);
    public static final Item COAL = plain("coal");
    public static final Item RAW_COPPER = plain("raw_copper");
    public static final Item RAW_IRON = plain("raw_iron");
    public static final Item RAW_GOLD = plain("raw_gold");
    public static final Item REDSTONE = plain("redstone");
    public static final Item LAPIS_LAZULI = plain("lapis_lazuli");
    public static final Item DIAMOND = plain("diamond");
    public static final Item EMERALD = plain("emerald");
    public static final Item QUARTZ = plain("quartz");

    private Items() {
    }

    private static Item block(Block block) {
        return register(net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
    }

    private static Item plain(String name) {
        return register(name, new Item(new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
