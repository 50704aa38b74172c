// Stand-in for Minecraft's registry access: the built-in registries and the data-driven ones.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceKey<?>, Registry<?>> registries;

    public RegistryAccess(Map<ResourceKey<?>, Registry<?>> registries) {
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<Registry<T>> registry(ResourceKey<? extends Registry<? extends T>> key) {
        return Optional.ofNullable((Registry<T>) registries.get(key));
    }

    public <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry " + key));
    }
}
