package dev.melriria.deepbore.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** An energy or item port of the bore's base ring. Once formed it faces out of the ring. */
public class BoreHatchBlock extends BoreStructureBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty CORNER = BooleanProperty.create("corner");

    public BoreHatchBlock(BlockBehaviour.Properties properties) {
        super(properties, true);
        // Starts from the parent's default state so its FORMED default is kept.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(CORNER, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FACING, CORNER);
    }

    /** The outward side of a ring cell at (dx, dz) from the controller; corners face along x. */
    public static Direction facingFor(int dx, int dz) {
        // Ties go to the x axis: (2, 2) gives EAST, (-2, -1) WEST, (1, -2) NORTH, and (0, 0) EAST.
        if (Math.abs(dx) >= Math.abs(dz)) return dx < 0 ? Direction.WEST : Direction.EAST;
        return dz < 0 ? Direction.NORTH : Direction.SOUTH;
    }

    /** Whether (dx, dz) is one of the four corners of the 5x5 ring. */
    public static boolean isCorner(int dx, int dz) {
        // Only cells two steps out on both axes count, so edge cells like (2, 1) are not corners.
        return Math.abs(dx) == 2 && Math.abs(dz) == 2;
    }
}
