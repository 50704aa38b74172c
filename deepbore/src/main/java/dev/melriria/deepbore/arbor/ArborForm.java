package dev.melriria.deepbore.arbor;

import dev.melriria.deepbore.block.ArborControllerBlock;
import dev.melriria.deepbore.block.ArborHatchBlock;
import dev.melriria.deepbore.block.ArborStructureBlock;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Refreshes the {@code formed} flags of the controller and every possible
 * structure position on the server.
 */
public final class ArborForm {

    private ArborForm() {
    }

    /**
     * Apply the formed state for a structure rooted at {@code origin}/{@code facing}
     * given the controller's current {@code plots}. With no plots every part is
     * unformed; otherwise the parts of the active layout are formed (hatches are
     * also turned to {@code facing}) and the remaining possible parts are unformed.
     * Capabilities are invalidated for every changed position and the controller.
     */
    public static void apply(Level level, BlockPos origin, Direction facing, int plots) {
        // Block states are changed only on the server; on the client the call does nothing.
        if (level.isClientSide()) return;
        boolean formed = plots > 0;
        boolean changed = false;

        BlockState ctrl = level.getBlockState(origin);
        // The controller is rewritten only when its flag actually differs, so a repeated call with
        // the same plot count causes no block update.
        if (ctrl.hasProperty(ArborControllerBlock.FORMED)
                && ctrl.getValue(ArborControllerBlock.FORMED) != formed) {
            BlockState next = ctrl.setValue(ArborControllerBlock.FORMED, formed);
            level.setBlock(origin, next, Block.UPDATE_ALL);
            level.sendBlockUpdated(origin, ctrl, next, Block.UPDATE_ALL);
            changed = true;
        }

        // Scanning every possible part, not just the active ones, unforms plots beyond the current
        // count, e.g. plots dropping from 3 to 2 clears the cells of plot 2.
        Set<BlockPos> formedSet = formed ? new HashSet<>(ArborLayout.allParts(origin, facing, plots)) : Set.of();
        for (BlockPos pos : ArborLayout.allPossibleParts(origin, facing)) {
            BlockState state = level.getBlockState(pos);
            // Positions holding some other block are left untouched.
            if (!state.hasProperty(ArborStructureBlock.FORMED)) continue;
            boolean want = formed && formedSet.contains(pos);
            BlockState next = state.setValue(ArborStructureBlock.FORMED, want);
            if (want && state.hasProperty(ArborHatchBlock.FACING)) {
                next = next.setValue(ArborHatchBlock.FACING, facing);
            }
            // Skipping unchanged states keeps repeated refreshes from sending updates or
            // invalidating capabilities.
            if (next.equals(state)) continue;
            level.setBlock(pos, next, Block.UPDATE_ALL);
            level.sendBlockUpdated(pos, state, next, Block.UPDATE_ALL);
            level.invalidateCapabilities(pos);
            changed = true;
        }

        // The controller's capabilities depend on its parts, so any part change invalidates them
        // too.
        if (changed) level.invalidateCapabilities(origin);
    }
}
