package dev.melriria.deepbore.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** An energy or item port beside the arbor controller. Once formed it turns to the controller's facing. */
public class ArborHatchBlock extends ArborStructureBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public ArborHatchBlock(BlockBehaviour.Properties properties) {
        super(properties, true);
        // Builds on the parent's default state so its FORMED default is kept; north holds until
        // forming turns the hatch.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Parent properties are added first so FORMED stays defined alongside FACING.
        super.createBlockStateDefinition(builder);
        builder.add(FACING);
    }
}
