// Stand-in for Minecraft's block reader that also knows biome tints.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndTintGetter extends BlockGetter {
    /** The biome's grass colour at pos. */
    int getGrassColor(BlockPos pos);
}
