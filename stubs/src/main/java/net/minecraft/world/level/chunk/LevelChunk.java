// Stand-in for Minecraft's level chunk: a 16 by 16 column of a level, read for its block entities.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk {
    private final Level level;
    private final int x;
    private final int z;

    public LevelChunk(Level level, int x, int z) {
        this.level = level;
        this.x = x;
        this.z = z;
    }

    /**
     * Builds a new filtered map each call; Minecraft returns the chunk's live map.
     */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        Map<BlockPos, BlockEntity> inChunk = new LinkedHashMap<>();
        for (BlockEntity be : level.blockEntities()) {
            BlockPos pos = be.getBlockPos();
            if (pos.getX() >> 4 == x && pos.getZ() >> 4 == z) inChunk.put(pos, be);
        }
        return inChunk;
    }
}
