/*
 * Registers the mod's three menu types in a deferred register under the "deepbore" namespace. The
 * entries come into being only once register hands MENUS to the mod event bus. Each type's client
 * factory rebuilds its menu from the extra data written when the server opened it: a block
 * position for the two controllers and a var-int index for the filter.
 */
package dev.melriria.deepbore.menu;

import dev.melriria.deepbore.block.entity.ArborControllerBlockEntity;
import dev.melriria.deepbore.block.entity.BoreControllerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "deepbore");

    @SuppressWarnings("unchecked")
    public static final DeferredHolder<MenuType<?>, MenuType<BoreControllerMenu>> BORE_CONTROLLER =
            MENUS.register("bore_controller", () ->
                    IMenuTypeExtension.create((containerId, inventory, data) -> {
                        // The position is read from the opening data and looked up in the client's
                        // own level. If no block entity of the matching type is there, an
                        // exception is thrown, so no controller menu is ever built without its
                        // backing entity.
                        BlockPos pos = data.readBlockPos();
                        BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
                        if (blockEntity instanceof BoreControllerBlockEntity controller) {
                            return new BoreControllerMenu(containerId, inventory, controller);
                        }
                        throw new IllegalStateException("Bore controller missing at " + pos);
                    }));

    /** The opening data carries only an index. */
    @SuppressWarnings("unchecked")
    public static final DeferredHolder<MenuType<?>, MenuType<BoreFilterMenu>> BORE_FILTER =
            MENUS.register("bore_filter", () ->
                    IMenuTypeExtension.create((containerId, inventory, data) ->
                            new BoreFilterMenu(containerId, inventory, data.readVarInt())));

    /**
     * Uses the same lookup as the bore controller, but requires an ArborControllerBlockEntity at
     * the sent position.
     */
    @SuppressWarnings("unchecked")
    public static final DeferredHolder<MenuType<?>, MenuType<ArborControllerMenu>> ARBOR_CONTROLLER =
            MENUS.register("arbor_controller", () ->
                    IMenuTypeExtension.create((containerId, inventory, data) -> {
                        BlockPos pos = data.readBlockPos();
                        BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
                        if (blockEntity instanceof ArborControllerBlockEntity controller) {
                            return new ArborControllerMenu(containerId, inventory, controller);
                        }
                        throw new IllegalStateException("Arbor controller missing at " + pos);
                    }));

    /**
     * The class holds only static registrations and is never instantiated.
     */
    private ModMenus() {
    }

    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }
}
