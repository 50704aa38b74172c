// Stand-in for Minecraft's biome tint lookup.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

public final class BiomeColors {
    private BiomeColors() {
    }

    /**
     * Reads one position, no blending.
     */
    public static int getAverageGrassColor(BlockAndTintGetter level, BlockPos pos) {
        return level.getGrassColor(pos);
    }
}
