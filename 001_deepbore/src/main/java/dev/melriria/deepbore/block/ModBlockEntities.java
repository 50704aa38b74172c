/*
 * Registers the bore controller's block entity type under the deepbore namespace, bound to the
 * controller block from ModBlocks. The supplier runs only when the registry fires, so the block
 * must already be registered by then; register attaches the deferred register to the given bus.
 */
package dev.melriria.deepbore.block;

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
                    BoreControllerBlockEntity::new,
                    ModBlocks.BORE_CONTROLLER.get()
            ).build(null));

    private ModBlockEntities() {
    }

    public static void register(IEventBus bus) {
        BLOCK_ENTITIES.register(bus);
    }
}
