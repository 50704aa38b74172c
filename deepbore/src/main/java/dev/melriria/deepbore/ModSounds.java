/*
 * Declares the mod's sound events in one deferred register and attaches it to the mod bus. Each
 * holder resolves to its SoundEvent only after that register has run.
 */
package dev.melriria.deepbore;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers every sound event the mod plays.
 */
public final class ModSounds {

    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, DeepBoreMod.MODID);

    public static final DeferredHolder<SoundEvent, SoundEvent> MACHINE_HUM = register("machine_hum");

    public static final DeferredHolder<SoundEvent, SoundEvent> DRILL_LOOP = register("drill_loop");

    public static final DeferredHolder<SoundEvent, SoundEvent> ORE_PING = register("ore_ping");

    private ModSounds() {}

    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        // Each event uses variable range, so its audible distance follows the volume it is played
        // at. Its id reuses the register name under the mod namespace, so ore_ping becomes
        // deepbore:ore_ping.
        return SOUNDS.register(name,
                () -> SoundEvent.createVariableRangeEvent(
                        ResourceLocation.fromNamespaceAndPath(DeepBoreMod.MODID, name)));
    }

    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }
}
