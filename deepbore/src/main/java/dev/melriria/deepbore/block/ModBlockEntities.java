/*
 * Registers the block entity types for the two multiblock controllers under the deepbore
 * namespace, each bound to the controller block it may attach to. The suppliers run during
 * registry events, after blocks exist, so the ModBlocks holders can be resolved with get().
 * Nothing is registered until register is handed the mod event bus.
 */
package dev.melriria.deepbore.block;

import dev.melriria.deepbore.block.entity.ArborControllerBlockEntity;
import dev.melriria.deepbore.block.entity.BoreControllerBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "deepbore");

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BoreControllerBlockEntity>> BORE_CONTROLLER =
            BLOCK_ENTITIES.register("bore_controller", () -> BlockEntityType.Builder.of(
                    BoreControllerBlockEntity::new, ModBlocks.BORE_CONTROLLER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ArborControllerBlockEntity>> ARBOR_CONTROLLER =
            BLOCK_ENTITIES.register("arbor_controller", () -> BlockEntityType.Builder.of(
                    ArborControllerBlockEntity::new, ModBlocks.ARBOR_CONTROLLER.get()).build(null));

    private ModBlockEntities() {
    }

    public static void register(IEventBus bus) {
        BLOCK_ENTITIES.register(bus);
    }
}
