// Stand-in for Minecraft's vanilla damage sources, taken from the damage-type registry.
package net.minecraft.world.damagesource;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DamageSources {
    private final RegistryAccess registries;

    public DamageSources(RegistryAccess registries) {
        this.registries = registries;
    }

    /**
     * A new source is built on every call; Minecraft builds each source once, in the constructor.
     */
    private DamageSource source(String name) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
        return new DamageSource(registries.<DamageType>registryOrThrow(Registries.DAMAGE_TYPE).getHolder(key).orElseThrow());
    }

    public DamageSource cactus() {
        return source("cactus");
    }

    public DamageSource generic() {
        return source("generic");
    }
}
