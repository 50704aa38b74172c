// Stand-in for Minecraft's vanilla creative tabs.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> REDSTONE_BLOCKS = create("redstone_blocks");

    private CreativeModeTabs() {
    }

    private static ResourceKey<CreativeModeTab> create(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        // Registers an empty tab, while Minecraft fills each tab through its display generator.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, id, new CreativeModeTab());
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB, id);
    }
}
