/*
 * Defines a multiblock part that has no behaviour of its own and defers to an arbor controller
 * found nearby. A FORMED state flag switches the block between a normal solid model and an
 * invisible form, unless stayVisible is set. The invisible form does not occlude and lets skylight
 * through, while its selection shape stays in place so players can still click it. On the server,
 * clicks and neighbour updates locate the owning controller through findController, which asks
 * ArborLayout whether the part lies in a candidate controller's layout. The controller then opens
 * its screen or has its structure marked dirty.
 */
package dev.melriria.deepbore.block;

import com.mojang.serialization.MapCodec;

import dev.melriria.deepbore.arbor.ArborLayout;
import dev.melriria.deepbore.block.entity.ArborControllerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** Non-functional wrapper part. Once formed it hides its own block model unless told to stay visible, but stays interactive. */
public class ArborStructureBlock extends Block {
    public static final MapCodec<ArborStructureBlock> CODEC = simpleCodec(ArborStructureBlock::new);
    /**
     * Block-state flag, false by default, that feeds the visibility and lighting overrides below
     * through hidden().
     */
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");

    /**
     * When true, the formed block keeps its model and occlusion, so hidden() stays false whatever
     * FORMED holds.
     */
    private final boolean stayVisible;
    /**
     * Used for selection at all times, and for occlusion and visuals only while the block is not
     * hidden.
     */
    private final VoxelShape collision;

    public ArborStructureBlock(BlockBehaviour.Properties properties) {
        // Defaults to a full cube that hides once formed.
        this(properties, false, Shapes.block());
    }

    public ArborStructureBlock(BlockBehaviour.Properties properties, boolean stayVisible) {
        this(properties, stayVisible, Shapes.block());
    }

    public ArborStructureBlock(BlockBehaviour.Properties properties, boolean stayVisible, VoxelShape collision) {
        super(properties);
        this.stayVisible = stayVisible;
        this.collision = collision;
        // Parts start unformed, so a freshly placed block renders as a normal solid block.
        registerDefaultState(stateDefinition.any().setValue(FORMED, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FORMED);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return hidden(state) ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    /**
     * The single rule for invisibility: FORMED=true with stayVisible=false gives true, while a
     * block built with stayVisible=true never hides.
     */
    private boolean hidden(BlockState state) {
        return state.getValue(FORMED) && !stayVisible;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Returned even when hidden, so the invisible block can still be targeted and clicked.
        return collision;
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // An empty occlusion shape when hidden keeps neighbouring faces from being culled against
        // a block that draws nothing.
        return hidden(state) ? Shapes.empty() : collision;
    }

    @Override
    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return hidden(state) ? Shapes.empty() : collision;
    }

    @Override
    protected boolean skipRendering(BlockState state, BlockState adjacent, Direction side) {
        // A hidden block skips every face; otherwise the vanilla neighbour check decides.
        return hidden(state) || super.skipRendering(state, adjacent, side);
    }

    @Override
    public boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        // Lets sky light pass straight down through hidden parts, so a formed structure does not
        // darken the area beneath it.
        return hidden(state);
    }

    @Override
    protected boolean useShapeForLightOcclusion(BlockState state) {
        return !hidden(state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The client only reports success for the hand swing; controller lookup and opening happen
        // on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        BlockPos controllerPos = findController(level, pos);
        if (controllerPos == null) return InteractionResult.PASS;

        if (level.getBlockEntity(controllerPos) instanceof ArborControllerBlockEntity controller) {
            if (!controller.isStructureValid()) {
                // The true flag sends the message to the action bar rather than to chat.
                player.displayClientMessage(Component.translatable("message.deepbore.arbor_incomplete"), true);
                return InteractionResult.CONSUME;
            }
            // Players that are not ServerPlayer instances get no screen, but the click is still
            // consumed.
            if (player instanceof ServerPlayer serverPlayer) controller.tryOpen(serverPlayer);
            return InteractionResult.CONSUME;
        }
        // A block entity at the found position that is not an arbor controller lets the click
        // pass.
        return InteractionResult.PASS;
    }

    /** Finds the owning controller by scanning nearby controllers and their layouts. */
    @Nullable
    public static BlockPos findController(Level level, BlockPos partPos) {
        // A position that already holds a controller is its own owner.
        if (level.getBlockEntity(partPos) instanceof ArborControllerBlockEntity) return partPos.immutable();

        // One mutable cursor is reused across all 6724 checked positions (4 layers by 41 by 41);
        // immutable copies are taken only when it is handed on.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The scan covers one block below to two above and 20 blocks each way horizontally. The
        // first controller whose layout, under its own facing, contains partPos wins, in dy, then
        // dx, then dz order.
        for (int dy = -1; dy <= 2; dy++) {
            for (int dx = -20; dx <= 20; dx++) {
                for (int dz = -20; dz <= 20; dz++) {
                    cursor.set(partPos.getX() + dx, partPos.getY() + dy, partPos.getZ() + dz);
                    BlockEntity be = level.getBlockEntity(cursor);
                    if (be instanceof ArborControllerBlockEntity controller) {
                        Direction facing = controller.getFacing();
                        // An immutable copy is needed because the cursor keeps moving after this
                        // call.
                        if (ArborLayout.isPart(cursor.immutable(), facing, partPos)) return cursor.immutable();
                    }
                }
            }
        }
        // Null when no controller within range claims this position.
        return null;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        super.neighborChanged(state, level, pos, block, fromPos, isMoving);
        // Structure re-checks are only requested on the server.
        if (level.isClientSide()) return;

        BlockPos controllerPos = findController(level, pos);
        if (controllerPos != null && level.getBlockEntity(controllerPos) instanceof ArborControllerBlockEntity controller) {
            // Any neighbour change near a part flags the owning controller to re-validate its
            // structure.
            controller.markStructureDirty();
        }
    }
}
