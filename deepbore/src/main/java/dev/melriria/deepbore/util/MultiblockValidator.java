/*
 * Checks whether the blocks around a controller form a valid bore and reports each section as a
 * bit flag. There are four sections: the 5x5 base ring, a 3-block frame shaft below, a 3-block
 * frame tower above, and the four frame corners one block up. FLAG_OK is set only when all four
 * sections pass, and isValid reads just that bit. For example, a missing tower frame gives
 * FLAG_BASE | FLAG_SHAFT | FLAG_CORNERS = 2 + 4 + 16 = 22.
 */
package dev.melriria.deepbore.util;

import dev.melriria.deepbore.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class MultiblockValidator {
    public static final int FLAG_OK = 1;
    public static final int FLAG_BASE = 2;
    public static final int FLAG_SHAFT = 4;
    public static final int FLAG_TOWER = 8;
    public static final int FLAG_CORNERS = 16;

    private MultiblockValidator() {}

    /**
     * Casing is accepted anywhere on the ring, but hatches are accepted only where dx or dz is
     * plus or minus 2. So a hatch at (2, 1) counts, while a hatch at (1, 1) fails the base.
     */
    public static boolean isBaseCell(BlockState state, int dx, int dz) {
        if (state.is(ModBlocks.BORE_CASING.get())) {
            return true;
        }
        boolean edge = Math.abs(dx) == 2 || Math.abs(dz) == 2;
        if (!edge) {
            return false;
        }
        return state.is(ModBlocks.BORE_ENERGY_HATCH.get()) || state.is(ModBlocks.BORE_ITEM_HATCH.get());
    }

    public static int checkFlags(Level level, BlockPos controllerPos) {
        Block frame = ModBlocks.BORE_FRAME.get();
        int flags = 0;

        boolean baseOk = true;
        // This loop keeps going after a bad cell, and does not stop at the first failure the way
        // the later section loops do.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                if (!isBaseCell(level.getBlockState(controllerPos.offset(dx, 0, dz)), dx, dz)) {
                    baseOk = false;
                }
            }
        }
        if (baseOk) {
            flags |= FLAG_BASE;
        }

        boolean shaftOk = true;
        for (int dy = 1; dy <= 3; dy++) {
            if (!level.getBlockState(controllerPos.below(dy)).is(frame)) {
                shaftOk = false;
                break;
            }
        }
        if (shaftOk) {
            flags |= FLAG_SHAFT;
        }

        boolean towerOk = true;
        for (int dy = 1; dy <= 3; dy++) {
            if (!level.getBlockState(controllerPos.above(dy)).is(frame)) {
                towerOk = false;
                break;
            }
        }
        if (towerOk) {
            flags |= FLAG_TOWER;
        }

        boolean cornersOk = true;
        int[][] corners = {{-2, -2}, {-2, 2}, {2, -2}, {2, 2}};
        // Corners are checked at y+1, and these offsets must match the ones
        // MultiblockForm.partPositions uses.
        for (int[] c : corners) {
            BlockState state = level.getBlockState(controllerPos.offset(c[0], 1, c[1]));
            if (!state.is(frame)) {
                cornersOk = false;
                break;
            }
        }
        if (cornersOk) {
            flags |= FLAG_CORNERS;
        }

        if (baseOk && shaftOk && towerOk && cornersOk) {
            flags |= FLAG_OK;
        }
        return flags;
    }

    public static boolean isValid(Level level, BlockPos controllerPos) {
        return (checkFlags(level, controllerPos) & FLAG_OK) != 0;
    }
}
