/*
 * Registers the ore filter data component type under the deepbore namespace, saved with the
 * BoreFilterData codec and sent to clients with its stream codec.
 */
package dev.melriria.deepbore.item;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModDataComponents {
    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
        DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "deepbore");

    /** Ore/block filter carried by an {@link ModItems#ORE_FILTER} stack. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BoreFilterData>> ORE_FILTER =
        COMPONENTS.register("ore_filter", () -> DataComponentType.<BoreFilterData>builder()
            .persistent(BoreFilterData.CODEC)
            .networkSynchronized(BoreFilterData.STREAM_CODEC)
            .build());

    private ModDataComponents() {
    }

    /**
     * Must be attached to the mod event bus before ORE_FILTER.get() can resolve, since
     * BoreFilterItem reads and writes the component through that holder.
     */
    public static void register(IEventBus bus) {
        COMPONENTS.register(bus);
    }
}
