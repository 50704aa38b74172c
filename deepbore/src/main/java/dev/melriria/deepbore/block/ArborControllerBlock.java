package dev.melriria.deepbore.block;

import com.mojang.serialization.MapCodec;

import dev.melriria.deepbore.arbor.ArborForm;
import dev.melriria.deepbore.block.entity.ArborControllerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** The arbor's core block. It faces away from the player who placed it and holds the arbor block entity. */
public class ArborControllerBlock extends BaseEntityBlock {
    /**
     * The codec rebuilds the block from its properties alone.
     */
    public static final MapCodec<ArborControllerBlock> CODEC = simpleCodec(ArborControllerBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");

    public ArborControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every controller starts unformed and facing north; FORMED is switched by ArborForm.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(FORMED, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, FORMED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front is set opposite to the direction the placing player looks, and FORMED keeps
        // its default of false.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders nothing by default, so MODEL is needed for the block model to be
        // drawn.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ArborControllerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Client ticks only advance the animation counters, while the server tick runs the line.
        // Each helper yields no ticker for another block entity type.
        return level.isClientSide()
                ? createTickerHelper(type, ModBlockEntities.ARBOR_CONTROLLER.get(), (lvl, pos, st, be) -> be.clientTick())
                : createTickerHelper(type, ModBlockEntities.ARBOR_CONTROLLER.get(), (lvl, pos, st, be) -> be.serverTick((ServerLevel) lvl));
    }

    /** The controller opens as any of its parts does; the part lookup resolves the controller to itself. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The casing's handler is shared so that the controller and every casing open the same
        // way.
        return ModBlocks.ARBOR_CASING.get().useWithoutItem(state, level, pos, player, hitResult);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // The same-block check keeps state changes such as FORMED flips from spilling the
        // inventory or unforming the structure. Only a real replacement does both.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ArborControllerBlockEntity controller) {
            Containers.dropContents(level, pos, controller.createDropContainer());
            // Facing comes from the removed state, and zero plots clears the formed flag on every
            // possible part.
            ArborForm.apply(level, pos, state.getValue(FACING), 0);
        }
        // super runs last because it removes the block entity read above.
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
