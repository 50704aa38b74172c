/*
 * Turns a controller position and facing into world positions for each part of the structure.
 * Every position goes through local, so all part lists turn with the facing. allParts lists the
 * bed, posts and hatches, then the cells of the first plots, in that order. allPossibleParts is
 * that list at the plot maximum, and isPart tests membership against it plus the controller
 * itself.
 */
package dev.melriria.deepbore.arbor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Grid math for the structure, in coordinates local to the controller.
 *
 * <p>{@code right} runs clockwise of the facing, {@code up} is {@code +Y} and
 * {@code forward} runs opposite to the facing. The hatch pair flanks the
 * controller, the machine bed is the row behind it, two frame posts (two high)
 * stand one row further, and up to {@link #MAX_PLOTS} three-by-three plots follow.
 */
public final class ArborLayout {

    /**
     * Largest plot count, used by allPossibleParts, so the biggest structure has 3 bed, 4 post, 2
     * hatch and 45 plot cells: 54 positions besides the controller.
     */
    public static final int MAX_PLOTS = 5;
    public static final int PLOT_SIZE = 3;
    public static final int PLOT_START = 3;
    public static final int GATE_FORWARD = 2;
    public static final int BED_FORWARD = 1;
    public static final int LINE_RIGHT0 = -1;
    public static final int LINE_RIGHT1 = 1;

    private ArborLayout() {
    }

    /**
     * For facing NORTH, right is EAST and forward is SOUTH, so local(o, NORTH, 1, 0, 2) is
     * o.east(1).south(2); negative counts step the opposite way.
     */
    public static BlockPos local(BlockPos origin, Direction facing, int right, int up, int forward) {
        Direction r = facing.getClockWise();
        return origin.relative(r, right).above(up).relative(facing.getOpposite(), forward);
    }

    /**
     * Exclusive end row of the plots: with 2 plots, rows 3 to 8 are used and the result is 9.
     */
    public static int groveEnd(int plots) {
        return PLOT_START + plots * PLOT_SIZE;
    }

    /**
     * Middle row of a plot as a float: plot 0 spans rows 3 to 5 and gives 4.0, plot 1 gives 7.0.
     */
    public static float plotCenterZ(int plot) {
        return PLOT_START + plot * PLOT_SIZE + 1.0f;
    }

    public static List<BlockPos> machineBed(BlockPos origin, Direction facing) {
        List<BlockPos> out = new ArrayList<>(3);
        for (int right = -1; right <= 1; right++) {
            out.add(local(origin, facing, right, 0, BED_FORWARD));
        }
        return out;
    }

    public static List<BlockPos> shedPositions(BlockPos origin, Direction facing) {
        return machineBed(origin, facing);
    }

    public static BlockPos hatchLeft(BlockPos origin, Direction facing) {
        return local(origin, facing, -1, 0, 0);
    }

    public static BlockPos hatchRight(BlockPos origin, Direction facing) {
        return local(origin, facing, 1, 0, 0);
    }

    /**
     * plot is zero-based; cells are listed row by row from the bed side, left to right within each
     * row.
     */
    public static List<BlockPos> plotCells(BlockPos origin, Direction facing, int plot) {
        List<BlockPos> out = new ArrayList<>(9);
        int z0 = PLOT_START + plot * PLOT_SIZE;
        for (int dz = 0; dz < PLOT_SIZE; dz++) {
            for (int right = -1; right <= 1; right++) {
                out.add(local(origin, facing, right, 0, z0 + dz));
            }
        }
        return out;
    }

    public static List<BlockPos> framePosts(BlockPos origin, Direction facing) {
        List<BlockPos> out = new ArrayList<>(4);
        for (int up : new int[]{0, 1}) {
            out.add(local(origin, facing, -1, up, GATE_FORWARD));
            out.add(local(origin, facing, 1, up, GATE_FORWARD));
        }
        return out;
    }

    public static List<BlockPos> gantryPositions(BlockPos origin, Direction facing, int plots) {
        return framePosts(origin, facing);
    }

    public static List<BlockPos> allParts(BlockPos origin, Direction facing, int plots) {
        List<BlockPos> out = new ArrayList<>();
        out.addAll(machineBed(origin, facing));
        out.addAll(framePosts(origin, facing));
        out.add(hatchLeft(origin, facing));
        out.add(hatchRight(origin, facing));
        for (int i = 0; i < plots; i++) {
            out.addAll(plotCells(origin, facing, i));
        }
        return out;
    }

    public static List<BlockPos> allPossibleParts(BlockPos origin, Direction facing) {
        return allParts(origin, facing, MAX_PLOTS);
    }

    /**
     * The controller position is not in allPossibleParts, so it is tested on its own; each call
     * rebuilds the whole list and scans it.
     */
    public static boolean isPart(BlockPos origin, Direction facing, BlockPos pos) {
        return allPossibleParts(origin, facing).contains(pos) || origin.equals(pos);
    }
}
