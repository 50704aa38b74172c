/*
 * Reads the world blocks at ArborLayout positions to decide whether a structure stands and how
 * many plots it has. detectPlots is the entry point. It first requires shedComplete, which checks
 * the controller, the hatch pair, the casing bed and the frame posts in that order, returning
 * false on the first mismatch. It then counts plots from plot 0 with plotComplete.
 */
package dev.melriria.deepbore.arbor;

import dev.melriria.deepbore.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Detection for the structure.
 *
 * <p>The shed is complete when the controller is in place, the two cells
 * flanking it hold one {@link ModBlocks#ARBOR_ENERGY_HATCH} and one
 * {@link ModBlocks#ARBOR_ITEM_HATCH}, the machine bed is casing and the frame
 * posts are frame blocks. Plots are then counted in order until the first
 * incomplete one.
 */
public final class ArborMultiblock {

    /**
     * Same value as a complete shed with zero plots; ArborForm treats any count of zero as
     * unformed.
     */
    public static final int INVALID = 0;

    private ArborMultiblock() {
    }

    /**
     * Both flanking cells must be hatches and together hold one energy and one item hatch, in
     * either order; two hatches of the same kind fail the hasEnergy or hasItem test.
     */
    public static boolean isHatchPair(Level level, BlockPos origin, Direction facing) {
        BlockState left = level.getBlockState(ArborLayout.hatchLeft(origin, facing));
        BlockState right = level.getBlockState(ArborLayout.hatchRight(origin, facing));
        boolean hasEnergy = left.is(ModBlocks.ARBOR_ENERGY_HATCH.get())
                || right.is(ModBlocks.ARBOR_ENERGY_HATCH.get());
        boolean hasItem = left.is(ModBlocks.ARBOR_ITEM_HATCH.get())
                || right.is(ModBlocks.ARBOR_ITEM_HATCH.get());
        return hasEnergy && hasItem && isHatch(left) && isHatch(right) && !left.getBlock().equals(right.getBlock());
    }

    private static boolean isHatch(BlockState state) {
        return state.is(ModBlocks.ARBOR_ENERGY_HATCH.get())
                || state.is(ModBlocks.ARBOR_ITEM_HATCH.get());
    }

    public static boolean shedComplete(Level level, BlockPos origin, Direction facing) {
        if (!level.getBlockState(origin).is(ModBlocks.ARBOR_CONTROLLER.get())) return false;
        if (!isHatchPair(level, origin, facing)) return false;
        for (BlockPos p : ArborLayout.machineBed(origin, facing)) {
            if (!level.getBlockState(p).is(ModBlocks.ARBOR_CASING.get())) return false;
        }
        for (BlockPos p : ArborLayout.framePosts(origin, facing)) {
            if (!level.getBlockState(p).is(ModBlocks.ARBOR_FRAME.get())) return false;
        }
        return true;
    }

    public static boolean plotComplete(Level level, BlockPos origin, Direction facing, int plot) {
        for (BlockPos p : ArborLayout.plotCells(origin, facing, plot)) {
            if (!level.getBlockState(p).is(ModBlocks.ARBOR_PLOT.get())) return false;
        }
        return true;
    }

    public static boolean gantryComplete(Level level, BlockPos origin, Direction facing, int plots) {
        Block frame = ModBlocks.ARBOR_FRAME.get();
        for (BlockPos p : ArborLayout.gantryPositions(origin, facing, plots)) {
            if (!level.getBlockState(p).is(frame)) return false;
        }
        return true;
    }

    /**
     * The loop is one-based so ready always equals the number of complete plots so far. It stops
     * at the first incomplete plot: with plots 0 and 2 built but plot 1 missing, plot 1 passes
     * plotComplete(0), plot 2 fails plotComplete(1), and the result is 1.
     */
    public static int detectPlots(Level level, BlockPos origin, Direction facing) {
        if (!shedComplete(level, origin, facing)) return INVALID;
        int ready = 0;
        for (int plot = 1; plot <= ArborLayout.MAX_PLOTS && plotComplete(level, origin, facing, plot - 1); plot++) {
            ready = plot;
        }
        return ready;
    }
}
