// Stand-in for Minecraft's holder: a reference to a registered (or direct) value.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    default boolean is(TagKey<T> tag) {
        return false;
    }

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }

    record Reference<T>(Registry<T> registry, ResourceKey<T> key) implements Holder<T> {
        /**
         * Looks the id up on each call, so an unregistered key may give the registry's default or
         * null; Minecraft's reference throws while unbound.
         */
        public T value() {
            return registry.get(key.location());
        }

        public boolean is(TagKey<T> tag) {
            return registry.isInTag(tag, value());
        }
    }
}
