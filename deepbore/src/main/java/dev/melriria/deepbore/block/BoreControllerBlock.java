package dev.melriria.deepbore.block;

import com.mojang.serialization.MapCodec;

import dev.melriria.deepbore.block.entity.BoreControllerBlockEntity;
import dev.melriria.deepbore.util.MultiblockForm;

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

/** The bore's core block. It faces away from the player who placed it and holds the controller block entity. */
public class BoreControllerBlock extends BaseEntityBlock {
    public static final MapCodec<BoreControllerBlock> CODEC = simpleCodec(BoreControllerBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");
    public static final BooleanProperty HAS_DRILL = BooleanProperty.create("has_drill");

    public BoreControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Starts unformed, without a drill, facing north.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(FORMED, false).setValue(HAS_DRILL, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, FORMED, HAS_DRILL);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front is set opposite to the placing player's look direction, and FORMED and
        // HAS_DRILL keep their defaults.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // MODEL is needed because BaseEntityBlock renders nothing by default.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BoreControllerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client ticker only animates, while the server ticker runs the bore. Neither applies
        // to another block entity type.
        return level.isClientSide()
                ? createTickerHelper(type, ModBlockEntities.BORE_CONTROLLER.get(), (lvl, pos, st, be) -> be.clientTick())
                : createTickerHelper(type, ModBlockEntities.BORE_CONTROLLER.get(), (lvl, pos, st, be) -> be.serverTick((ServerLevel) lvl));
    }

    /** The controller opens as any of its parts does; the part lookup resolves the controller to itself. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Delegating to the casing keeps the controller and its casing opening the same way.
        return ModBlocks.BORE_CASING.get().useWithoutItem(state, level, pos, player, hitResult);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        super.neighborChanged(state, level, pos, block, fromPos, isMoving);
        // Redstone is re-read on the server whenever a neighbour changes; the client holds nothing
        // to refresh.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof BoreControllerBlockEntity controller) {
            controller.refreshRedstone();
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Only a real replacement drops the inventory and unforms. State changes on the same
        // block, such as flipping FORMED or HAS_DRILL, do neither.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof BoreControllerBlockEntity controller) {
            Containers.dropContents(level, pos, controller.createDropContainer());
            // false unforms the bore rooted at this position.
            MultiblockForm.apply(level, pos, false);
        }
        // super runs last because it removes the block entity read above.
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
