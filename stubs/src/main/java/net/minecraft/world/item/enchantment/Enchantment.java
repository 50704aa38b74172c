// Stand-in for Minecraft's data-driven enchantment; only its id matters here.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;

public record Enchantment(ResourceLocation id) {
}
