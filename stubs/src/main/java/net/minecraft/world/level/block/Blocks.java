// Stand-in for Minecraft's vanilla blocks: the few the mod names, the ores its table reads, and a chest.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Blocks {
    /**
     * Every block here takes default properties (stone sound, zero strength), and air is a plain
     * block with the model render shape and a full-cube shape, unlike Minecraft's invisible,
     * shapeless air.
     */
    public static final Block AIR = register("air", new Block(Properties.of()));
    public static final Block STONE = register("stone", new Block(Properties.of()));
    public static final Block DIRT = register("dirt", new Block(Properties.of()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of()));
    public static final Block OAK_LOG = log("oak_log");
    public static final Block SPRUCE_LOG = log("spruce_log");
    public static final Block BIRCH_LOG = log("birch_log");
    public static final Block JUNGLE_LOG = log("jungle_log");
    public static final Block ACACIA_LOG = log("acacia_log");
    public static final Block DARK_OAK_LOG = log("dark_oak_log");
    public static final Block CHERRY_LOG = log("cherry_log");
    public static final Block MANGROVE_LOG = log("mangrove_log");
    public static final Block OAK_LEAVES = plain("oak_leaves");
    public static final Block SPRUCE_LEAVES = plain("spruce_leaves");
    public static final Block BIRCH_LEAVES = plain("birch_leaves");
    public static final Block JUNGLE_LEAVES = plain("jungle_leaves");
    public static final Block ACACIA_LEAVES = plain("acacia_leaves");
    public static final Block DARK_OAK_LEAVES = plain("dark_oak_leaves");
    public static final Block CHERRY_LEAVES = plain("cherry_leaves");
    public static final Block MANGROVE_LEAVES = plain("mangrove_leaves");
    public static final Block AZALEA_LEAVES = plain("azalea_leaves");
    public static final Block OAK_SAPLING = plain("oak_sapling");
    public static final Block COAL_ORE = plain("coal_ore");
    public static final Block IRON_ORE = plain("iron_ore");
    public static final Block COPPER_ORE = plain("copper_ore");
    public static final Block GOLD_ORE = plain("gold_ore");
    public static final Block REDSTONE_ORE = plain("redstone_ore");
    public static final Block LAPIS_ORE = plain("lapis_ore");
    public static final Block DIAMOND_ORE = plain("diamond_ore");
    public static final Block EMERALD_ORE = plain("emerald_ore");
    public static final Block NETHER_QUARTZ_ORE = plain("nether_quartz_ore");
    public static final Block ANCIENT_DEBRIS = plain("ancient_debris");
    public static final Block IRON_BLOCK = plain("iron_block");
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of()));

    private Blocks() {
    }

    private static Block log(String name) {
        return register(name, new RotatedPillarBlock(Properties.of()));
    }

    private static Block plain(String name) {
        return register(name, new Block(Properties.of()));
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
