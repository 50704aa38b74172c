/*
 * Declares each block of the bore and arbor multiblocks, plus the item that places it, through
 * deferred registers in the deepbore namespace. Bore parts are metal, need the correct tool to
 * drop, and get plain block items. Arbor parts are wood or grass, have no tool requirement, and
 * get items that add a translated tooltip line. One structure class backs several registered
 * blocks that differ only in properties, and the holders resolve only after register has attached
 * both registers to the mod bus.
 */
package dev.melriria.deepbore.block;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    /**
     * Block and item objects are built from these suppliers at registration time, not when this
     * class loads.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("deepbore");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("deepbore");

    /**
     * strength takes hardness first, then blast resistance.
     */
    public static final DeferredBlock<BoreControllerBlock> BORE_CONTROLLER = BLOCKS.register("bore_controller",
            () -> new BoreControllerBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_CYAN)
                    .strength(5.0F, 12.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL)));

    /**
     * Frame and casing differ only in map colour; both use the one-argument constructor, so ioPort
     * is false.
     */
    public static final DeferredBlock<BoreStructureBlock> BORE_FRAME = BLOCKS.register("bore_frame",
            () -> new BoreStructureBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(4.0F, 10.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL)));

    public static final DeferredBlock<BoreStructureBlock> BORE_CASING = BLOCKS.register("bore_casing",
            () -> new BoreStructureBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLUE)
                    .strength(4.0F, 10.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL)));

    public static final DeferredBlock<BoreHatchBlock> BORE_ENERGY_HATCH = BLOCKS.register("bore_energy_hatch",
            () -> new BoreHatchBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_CYAN)
                    .strength(4.0F, 10.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL)));

    public static final DeferredBlock<BoreHatchBlock> BORE_ITEM_HATCH = BLOCKS.register("bore_item_hatch",
            () -> new BoreHatchBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_ORANGE)
                    .strength(4.0F, 10.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL)));

    /**
     * Plain block items with no tooltip, each tied to its deferred block.
     */
    public static final DeferredItem<BlockItem> BORE_CONTROLLER_ITEM = ITEMS.registerSimpleBlockItem("bore_controller", BORE_CONTROLLER);
    public static final DeferredItem<BlockItem> BORE_FRAME_ITEM = ITEMS.registerSimpleBlockItem("bore_frame", BORE_FRAME);
    public static final DeferredItem<BlockItem> BORE_CASING_ITEM = ITEMS.registerSimpleBlockItem("bore_casing", BORE_CASING);
    public static final DeferredItem<BlockItem> BORE_ENERGY_HATCH_ITEM = ITEMS.registerSimpleBlockItem("bore_energy_hatch", BORE_ENERGY_HATCH);
    public static final DeferredItem<BlockItem> BORE_ITEM_HATCH_ITEM = ITEMS.registerSimpleBlockItem("bore_item_hatch", BORE_ITEM_HATCH);

    /**
     * Unlike the bore blocks, arbor blocks omit requiresCorrectToolForDrops, so they drop even
     * when broken by hand.
     */
    public static final DeferredBlock<ArborControllerBlock> ARBOR_CONTROLLER = BLOCKS.register("arbor_controller",
            () -> new ArborControllerBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(3.0F, 8.0F)
                    .sound(SoundType.WOOD)));

    /**
     * Passes stayVisible=true and a centred post shape 7 pixels wide and full height (4.5 to 11.5
     * on x and z). The formed frame therefore still renders and is selected as a thin pillar, and
     * noOcclusion suits that partial shape.
     */
    public static final DeferredBlock<ArborStructureBlock> ARBOR_FRAME = BLOCKS.register("arbor_frame",
            () -> new ArborStructureBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.5F, 6.0F)
                    .noOcclusion()
                    .sound(SoundType.WOOD), true, Block.box(4.5D, 0.0D, 4.5D, 11.5D, 16.0D, 11.5D)));

    /**
     * Uses the defaults: a full cube that hides once formed.
     */
    public static final DeferredBlock<ArborStructureBlock> ARBOR_CASING = BLOCKS.register("arbor_casing",
            () -> new ArborStructureBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BROWN)
                    .strength(2.5F, 6.0F)
                    .sound(SoundType.WOOD)));

    public static final DeferredBlock<ArborHatchBlock> ARBOR_ENERGY_HATCH = BLOCKS.register("arbor_energy_hatch",
            () -> new ArborHatchBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_GREEN)
                    .strength(2.5F, 6.0F)
                    .sound(SoundType.WOOD)));

    public static final DeferredBlock<ArborHatchBlock> ARBOR_ITEM_HATCH = BLOCKS.register("arbor_item_hatch",
            () -> new ArborHatchBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_ORANGE)
                    .strength(2.5F, 6.0F)
                    .sound(SoundType.WOOD)));

    /**
     * ArborPlotBlock sets stayVisible to true itself, so it takes only properties.
     */
    public static final DeferredBlock<ArborPlotBlock> ARBOR_PLOT = BLOCKS.register("arbor_plot",
            () -> new ArborPlotBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GRASS)
                    .strength(1.2F, 3.0F)
                    .sound(SoundType.GRASS)));

    /**
     * These initialisers call tooltipBlock, which uses ITEMS; ITEMS is declared above them, so
     * static initialisation has already created it.
     */
    public static final DeferredItem<BlockItem> ARBOR_CONTROLLER_ITEM = tooltipBlock("arbor_controller", ARBOR_CONTROLLER, "tooltip.deepbore.arbor_controller");
    public static final DeferredItem<BlockItem> ARBOR_FRAME_ITEM = tooltipBlock("arbor_frame", ARBOR_FRAME, "tooltip.deepbore.arbor_frame");
    public static final DeferredItem<BlockItem> ARBOR_CASING_ITEM = tooltipBlock("arbor_casing", ARBOR_CASING, "tooltip.deepbore.arbor_casing");
    public static final DeferredItem<BlockItem> ARBOR_ENERGY_HATCH_ITEM = tooltipBlock("arbor_energy_hatch", ARBOR_ENERGY_HATCH, "tooltip.deepbore.arbor_energy_hatch");
    public static final DeferredItem<BlockItem> ARBOR_ITEM_HATCH_ITEM = tooltipBlock("arbor_item_hatch", ARBOR_ITEM_HATCH, "tooltip.deepbore.arbor_item_hatch");
    public static final DeferredItem<BlockItem> ARBOR_PLOT_ITEM = tooltipBlock("arbor_plot", ARBOR_PLOT, "tooltip.deepbore.arbor_plot");

    private static DeferredItem<BlockItem> tooltipBlock(String name, DeferredBlock<?> block, String tooltipKey) {
        // Anonymous BlockItem subclass; block.get() runs inside the supplier, so the block has to
        // be registered before items are built.
        return ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()) {
            @Override
            public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
                // Adds exactly one translated line, whatever the stack or flag.
                tooltip.add(Component.translatable(tooltipKey));
            }
        });
    }

    private ModBlocks() {
    }

    /**
     * Both registers must be attached to the same mod bus, or the holders of the skipped one never
     * resolve.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
    }
}
