/*
 * Builds, checks and applies the "formed" look of the bore multiblock around a controller block.
 * partPositions lists the 34 cells the structure occupies: 24 around the controller in a 5x5 ring,
 * 3 below, 3 above, and 4 corners one block up. needsApply and apply walk those cells with the
 * same skip and target rules. needsApply only reports whether any block state differs from the
 * target, while apply, on the server only, writes the new controller and part states. apply then
 * invalidates capabilities on every cell so hatch capabilities are looked up again.
 */
package dev.melriria.deepbore.util;

import dev.melriria.deepbore.block.BoreControllerBlock;
import dev.melriria.deepbore.block.BoreHatchBlock;
import dev.melriria.deepbore.block.BorePartRole;
import dev.melriria.deepbore.block.BoreStructureBlock;
import dev.melriria.deepbore.block.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class MultiblockForm {
    private MultiblockForm() {}

    public static List<BlockPos> partPositions(BlockPos controller) {
        // The capacity of 34 is 24 ring cells, plus 6 vertical cells, plus 4 corners.
        List<BlockPos> parts = new ArrayList<>(34);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // The center cell is the controller itself, so it is left out of the part list.
                if (dx == 0 && dz == 0) {
                    continue;
                }
                parts.add(controller.offset(dx, 0, dz));
            }
        }
        for (int dy = 1; dy <= 3; dy++) {
            parts.add(controller.below(dy));
            parts.add(controller.above(dy));
        }
        // Corners sit at y+1 on the outer ring, and these offsets must match the corners
        // MultiblockValidator checks.
        int[][] corners = {{-2, -2}, {-2, 2}, {2, -2}, {2, 2}};
        for (int[] c : corners) {
            parts.add(controller.offset(c[0], 1, c[1]));
        }
        return parts;
    }

    /**
     * Only these four blocks can be switched to formed, so other blocks that happen to have the
     * FORMED property are left alone while forming.
     */
    private static boolean isFormablePart(BlockState state) {
        return state.is(ModBlocks.BORE_CASING.get())
                || state.is(ModBlocks.BORE_FRAME.get())
                || state.is(ModBlocks.BORE_ENERGY_HATCH.get())
                || state.is(ModBlocks.BORE_ITEM_HATCH.get());
    }

    /**
     * Returns true at the first difference, and returns false only when the controller and every
     * eligible part already match the target state.
     */
    public static boolean needsApply(Level level, BlockPos controllerPos, boolean formed) {
        BlockState ctrl = level.getBlockState(controllerPos);
        // The controller only counts if its state has the FORMED property, and a missing property
        // is treated as nothing to change.
        if (ctrl.hasProperty(BoreControllerBlock.FORMED)
                && ctrl.getValue(BoreControllerBlock.FORMED) != formed) {
            return true;
        }
        for (BlockPos pos : partPositions(controllerPos)) {
            BlockState state = level.getBlockState(pos);
            if (!state.hasProperty(BoreStructureBlock.FORMED)) {
                continue;
            }
            // When unforming, every block with the FORMED property is reset, but when forming,
            // only the four bore blocks are.
            if (formed && !isFormablePart(state)) {
                continue;
            }
            // An unformed part's target role is always NONE, while a formed part's role depends on
            // where it sits relative to the controller.
            BorePartRole want = formed
                    ? BoreStructureBlock.roleFor(controllerPos, pos)
                    : BorePartRole.NONE;
            if (state.getValue(BoreStructureBlock.FORMED) != formed) {
                return true;
            }
            if (state.hasProperty(BoreStructureBlock.ROLE)
                    && state.getValue(BoreStructureBlock.ROLE) != want) {
                return true;
            }
            // Hatches also store a facing and a corner flag, both worked out from the horizontal
            // offset to the controller.
            if (formed && state.getBlock() instanceof BoreHatchBlock) {
                int dx = pos.getX() - controllerPos.getX();
                int dz = pos.getZ() - controllerPos.getZ();
                if (state.getValue(BoreHatchBlock.FACING) != BoreHatchBlock.facingFor(dx, dz)
                        || state.getValue(BoreHatchBlock.CORNER) != BoreHatchBlock.isCorner(dx, dz)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void apply(Level level, BlockPos controllerPos, boolean formed) {
        // World changes happen only on the server, so calling this on the client does nothing.
        if (level.isClientSide()) {
            return;
        }
        BlockState ctrl = level.getBlockState(controllerPos);
        if (ctrl.hasProperty(BoreControllerBlock.FORMED)
                && ctrl.getValue(BoreControllerBlock.FORMED) != formed) {
            BlockState next = ctrl.setValue(BoreControllerBlock.FORMED, formed);
            level.setBlock(controllerPos, next, Block.UPDATE_ALL);
            // sendBlockUpdated is called after setBlock so clients re-render with the new state.
            level.sendBlockUpdated(controllerPos, ctrl, next, Block.UPDATE_ALL);
        }

        for (BlockPos pos : partPositions(controllerPos)) {
            BlockState state = level.getBlockState(pos);
            if (!state.hasProperty(BoreStructureBlock.FORMED)) {
                continue;
            }
            if (formed && !isFormablePart(state)) {
                continue;
            }
            BorePartRole want = formed
                    ? BoreStructureBlock.roleFor(controllerPos, pos)
                    : BorePartRole.NONE;
            // The ROLE property is optional, and a block without it counts as matching its role.
            boolean same = state.getValue(BoreStructureBlock.FORMED) == formed
                    && (!state.hasProperty(BoreStructureBlock.ROLE)
                    || state.getValue(BoreStructureBlock.ROLE) == want);
            if (same && formed && state.getBlock() instanceof BoreHatchBlock) {
                int dx = pos.getX() - controllerPos.getX();
                int dz = pos.getZ() - controllerPos.getZ();
                same = state.getValue(BoreHatchBlock.FACING) == BoreHatchBlock.facingFor(dx, dz)
                        && state.getValue(BoreHatchBlock.CORNER) == BoreHatchBlock.isCorner(dx, dz);
            }
            if (same) {
                continue;
            }
            // The updated state is built from the current one, so properties not listed here keep
            // their values.
            BlockState next = state.setValue(BoreStructureBlock.FORMED, formed);
            if (next.hasProperty(BoreStructureBlock.ROLE)) {
                next = next.setValue(BoreStructureBlock.ROLE, want);
            }
            if (next.getBlock() instanceof BoreHatchBlock) {
                int dx = pos.getX() - controllerPos.getX();
                int dz = pos.getZ() - controllerPos.getZ();
                // Unformed hatches are reset to face NORTH with the corner flag cleared, and
                // formed hatches take their facing from the offset.
                next = next.setValue(BoreHatchBlock.FACING,
                        formed ? BoreHatchBlock.facingFor(dx, dz) : Direction.NORTH);
                next = next.setValue(BoreHatchBlock.CORNER,
                        formed && BoreHatchBlock.isCorner(dx, dz));
            }
            level.setBlock(pos, next, Block.UPDATE_ALL);
            level.sendBlockUpdated(pos, state, next, Block.UPDATE_ALL);
        }

        // Capabilities are invalidated on the controller and all 34 positions on every call, even
        // when no block changed.
        level.invalidateCapabilities(controllerPos);
        for (BlockPos pos : partPositions(controllerPos)) {
            level.invalidateCapabilities(pos);
        }
    }
}
