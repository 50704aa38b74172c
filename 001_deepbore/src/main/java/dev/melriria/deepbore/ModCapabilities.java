/*
 * Exposes a bore controller's energy storage and output item handler as block capabilities, both
 * on the controller block entity itself and on each bore block through a lookup of the owning
 * controller. The block-level providers first reject an unformed structural block.
 * resolveController then either uses the block entity passed in or asks BoreStructureBlock for the
 * controller position, and returns null unless that controller reports a valid structure.
 * Everything is driven by the single capability registration event on the mod bus.
 */
package dev.melriria.deepbore;

import dev.melriria.deepbore.block.BoreStructureBlock;
import dev.melriria.deepbore.block.ModBlockEntities;
import dev.melriria.deepbore.block.ModBlocks;
import dev.melriria.deepbore.block.entity.BoreControllerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Capability registration.
 * <ul>
 *   <li>the controller block-entity provides energy + items (its own slots);</li>
 *   <li>the controller and every structure block proxy energy and items to the controller
 *       once the structure is valid.</li>
 * </ul>
 * Unformed structural blocks expose nothing (the machine must be whole).
 */
public final class ModCapabilities {

    private ModCapabilities() {}

    public static void register(IEventBus bus) {
        bus.addListener(ModCapabilities::registerCapabilities);
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The controller block-entity: its own energy + output slots.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.BORE_CONTROLLER.get(),
                (be, side) -> be.getEnergyStorage());
        // The block-entity registrations ignore the side and do not check isStructureValid, unlike
        // the block-level providers below.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.BORE_CONTROLLER.get(),
                (be, side) -> be.getOutputHandler());

        // Structural blocks proxy energy and items to the controller.
        event.registerBlock(Capabilities.EnergyStorage.BLOCK,
                (level, pos, state, be, side) -> resolveEnergy(level, pos, state, be),
                ModBlocks.BORE_CONTROLLER.get(), ModBlocks.BORE_CASING.get(), ModBlocks.BORE_FRAME.get(),
                ModBlocks.BORE_ENERGY_HATCH.get(), ModBlocks.BORE_ITEM_HATCH.get());
        event.registerBlock(Capabilities.ItemHandler.BLOCK,
                (level, pos, state, be, side) -> resolveItems(level, pos, state, be),
                ModBlocks.BORE_CONTROLLER.get(), ModBlocks.BORE_CASING.get(), ModBlocks.BORE_FRAME.get(),
                ModBlocks.BORE_ITEM_HATCH.get(), ModBlocks.BORE_ENERGY_HATCH.get());
    }

    @Nullable
    private static BoreControllerBlockEntity resolveController(Level level, BlockPos pos, @Nullable BlockEntity be) {
        // A controller passed in directly is returned only if its structure is valid. Any other
        // block goes through findController, and a null position, a missing or different block
        // entity, or an invalid structure all yield null.
        if (be instanceof BoreControllerBlockEntity controller) {
            return controller.isStructureValid() ? controller : null;
        }
        BlockPos controllerPos = BoreStructureBlock.findController(level, pos);
        if (controllerPos == null) return null;
        BlockEntity found = level.getBlockEntity(controllerPos);
        return found instanceof BoreControllerBlockEntity bc && bc.isStructureValid() ? bc : null;
    }

    @Nullable
    private static IEnergyStorage resolveEnergy(Level level, BlockPos pos, BlockState state, @Nullable BlockEntity be) {
        // An unformed multiblock part exposes nothing — the machine has to be whole.
        if (state.hasProperty(BoreStructureBlock.FORMED)
                && !state.getValue(BoreStructureBlock.FORMED)
                && !state.is(ModBlocks.BORE_CONTROLLER.get())) return null;
        BoreControllerBlockEntity controller = resolveController(level, pos, be);
        return controller != null ? controller.getEnergyStorage() : null;
    }

    @Nullable
    private static IItemHandler resolveItems(Level level, BlockPos pos, BlockState state, @Nullable BlockEntity be) {
        // Same guard as resolveEnergy, so an unformed casing, frame or hatch yields null; only the
        // handler taken from the controller differs.
        if (state.hasProperty(BoreStructureBlock.FORMED)
                && !state.getValue(BoreStructureBlock.FORMED)
                && !state.is(ModBlocks.BORE_CONTROLLER.get())) return null;
        BoreControllerBlockEntity controller = resolveController(level, pos, be);
        return controller != null ? controller.getOutputHandler() : null;
    }
}
