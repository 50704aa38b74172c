/*
 * Declares the bore's five blocks and a plain BlockItem for each, held in two deferred registers
 * under the deepbore namespace, and register attaches both to an event bus. Each supplier builds
 * its block only when the block registry fires, and registerSimpleBlockItem reuses the block's own
 * id for its item.
 */
package dev.melriria.deepbore.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("deepbore");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("deepbore");

    /**
     * The controller is the toughest part, with hardness 5 and blast resistance 12 against 4 and
     * 10 for the rest; every block here needs the correct tool to drop.
     */
    public static final DeferredBlock<BoreControllerBlock> BORE_CONTROLLER = BLOCKS.register("bore_controller", () ->
            new BoreControllerBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_CYAN)
                    .strength(5.0F, 12.0F)
                    .requiresCorrectToolForDrops()
                    .sound(net.minecraft.world.level.block.SoundType.METAL)));

    /**
     * Frame and casing share one class and identical stats and differ only in id and map colour;
     * both use the one-argument constructor, so ioPort is false.
     */
    public static final DeferredBlock<BoreStructureBlock> BORE_FRAME = BLOCKS.register("bore_frame", () ->
            new BoreStructureBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_BLACK)
                    .strength(4.0F, 10.0F)
                    .requiresCorrectToolForDrops()
                    .sound(net.minecraft.world.level.block.SoundType.METAL)));

    public static final DeferredBlock<BoreStructureBlock> BORE_CASING = BLOCKS.register("bore_casing", () ->
            new BoreStructureBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_BLUE)
                    .strength(4.0F, 10.0F)
                    .requiresCorrectToolForDrops()
                    .sound(net.minecraft.world.level.block.SoundType.METAL)));

    /**
     * The hatches use BoreHatchBlock rather than BoreStructureBlock; only their ids and map
     * colours set them apart here.
     */
    public static final DeferredBlock<BoreHatchBlock> BORE_ENERGY_HATCH = BLOCKS.register("bore_energy_hatch", () ->
            new BoreHatchBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_CYAN)
                    .strength(4.0F, 10.0F)
                    .requiresCorrectToolForDrops()
                    .sound(net.minecraft.world.level.block.SoundType.METAL)));

    public static final DeferredBlock<BoreHatchBlock> BORE_ITEM_HATCH = BLOCKS.register("bore_item_hatch", () ->
            new BoreHatchBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_ORANGE)
                    .strength(4.0F, 10.0F)
                    .requiresCorrectToolForDrops()
                    .sound(net.minecraft.world.level.block.SoundType.METAL)));

    /**
     * Each item id matches its block id, and the item takes the block holder, so the block is
     * looked up only when the item itself is registered.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.BlockItem> BORE_CONTROLLER_ITEM =
            ITEMS.registerSimpleBlockItem("bore_controller", BORE_CONTROLLER);

    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.BlockItem> BORE_FRAME_ITEM =
            ITEMS.registerSimpleBlockItem("bore_frame", BORE_FRAME);

    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.BlockItem> BORE_CASING_ITEM =
            ITEMS.registerSimpleBlockItem("bore_casing", BORE_CASING);

    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.BlockItem> BORE_ENERGY_HATCH_ITEM =
            ITEMS.registerSimpleBlockItem("bore_energy_hatch", BORE_ENERGY_HATCH);

    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.BlockItem> BORE_ITEM_HATCH_ITEM =
            ITEMS.registerSimpleBlockItem("bore_item_hatch", BORE_ITEM_HATCH);

    private ModBlocks() {
    }

    /**
     * Both registers must be attached before the registry events fire, since the items depend on
     * the blocks and ModBlockEntities reads BORE_CONTROLLER.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
    }
}
