/*
 * Holds the resource key naming the mod's drill damage type, deepbore:bore_drill, for lookups in
 * the damage type registry.
 */
package dev.melriria.deepbore;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class BoreDamage {
    public static final ResourceKey<DamageType> DRILL = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath(DeepBoreMod.MODID, "bore_drill"));

    private BoreDamage() {}
}
