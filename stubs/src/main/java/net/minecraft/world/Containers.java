// Stand-in for Minecraft's container helper: spills a container's items into the world.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class Containers {
    private Containers() {
    }

    public static void dropContents(Level level, BlockPos pos, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            Block.popResource(level, pos, container.getItem(i));
        }
    }
}
