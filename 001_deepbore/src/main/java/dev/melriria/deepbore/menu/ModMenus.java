/*
 * Registers the mod's two menu types so that each can be rebuilt on the client from the extra data
 * the server writes when it opens the menu. The bore controller factory reads a block position and
 * wraps the controller block entity found there. The ore filter factory reads the player's
 * inventory slot that holds the filter item.
 */
package dev.melriria.deepbore.menu;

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

    public static final DeferredHolder<MenuType<?>, MenuType<BoreControllerMenu>> BORE_CONTROLLER = MENUS.register(
            "bore_controller",
            () -> IMenuTypeExtension.create((containerId, inventory, data) -> {
                // The reads must match, in type and order, what the server wrote into the opening
                // buffer.
                BlockPos pos = data.readBlockPos();
                BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
                if (blockEntity instanceof BoreControllerBlockEntity controller) {
                    return new BoreControllerMenu(containerId, inventory, controller);
                }
                // If the client has no controller at that position, menu creation fails here
                // instead of returning a menu with no block entity behind it.
                throw new IllegalStateException("Bore controller missing at " + pos);
            })
    );

    /**
     * The var-int becomes BoreFilterMenu's invSlot, which it reads the filter stack from and
     * writes changes back to.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<BoreFilterMenu>> BORE_FILTER = MENUS.register(
            "bore_filter",
            () -> IMenuTypeExtension.create((containerId, inventory, data) ->
                    new BoreFilterMenu(containerId, inventory, data.readVarInt()))
    );

    private ModMenus() {
    }

    /**
     * BoreFilterMenu's constructor calls BORE_FILTER.get(), so filter menus can only be built
     * after this register has been attached to the bus and has run.
     */
    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }
}
