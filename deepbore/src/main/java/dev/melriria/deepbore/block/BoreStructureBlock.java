/*
 * Defines a fixed-shape bore rig part with no behaviour of its own. A FORMED flag hides it once
 * assembled unless it was built as an I/O port, and a ROLE property names its place in the rig.
 * The rig is a fixed set of offsets from the controller, tested by isStructurePart and labelled by
 * roleFor. On the server, clicks and neighbour updates walk back to the controller through
 * findController, which then opens its screen or refreshes its redstone.
 */
package dev.melriria.deepbore.block;

import com.mojang.serialization.MapCodec;

import dev.melriria.deepbore.block.entity.BoreControllerBlockEntity;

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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** A dumb block with no GUI/function of its own. Once formed it hides unless it is an I/O port. */
public class BoreStructureBlock extends Block {
    public static final MapCodec<BoreStructureBlock> CODEC = simpleCodec(BoreStructureBlock::new);
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");
    /**
     * Label for the part's position within the rig, defaulting to NONE; roleFor computes the value
     * for a given offset.
     */
    public static final EnumProperty<BorePartRole> ROLE = EnumProperty.create("role", BorePartRole.class);

    /**
     * I/O ports keep their model and normal face culling when formed, and do not let skylight
     * through.
     */
    private final boolean ioPort;

    public BoreStructureBlock(BlockBehaviour.Properties properties) {
        this(properties, false);
    }

    public BoreStructureBlock(BlockBehaviour.Properties properties, boolean ioPort) {
        super(properties);
        this.ioPort = ioPort;
        registerDefaultState(stateDefinition.any().setValue(FORMED, false).setValue(ROLE, BorePartRole.NONE));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FORMED, ROLE);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // Formed non-port blocks become invisible, while ports still draw their model.
        return state.getValue(FORMED) && !ioPort ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Always a full cube, so even invisible parts stay solid and clickable.
        return Shapes.block();
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // Unlike rendering, occlusion ignores ioPort: any formed part, port included, stops
        // culling its neighbours' faces.
        return state.getValue(FORMED) ? Shapes.empty() : Shapes.block();
    }

    @Override
    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(FORMED) ? Shapes.empty() : Shapes.block();
    }

    @Override
    protected boolean skipRendering(BlockState state, BlockState adjacent, Direction side) {
        if (ioPort) return super.skipRendering(state, adjacent, side);
        // A formed non-port part skips every face; unformed parts and ports use the vanilla check.
        return state.getValue(FORMED) || super.skipRendering(state, adjacent, side);
    }

    @Override
    protected boolean useShapeForLightOcclusion(BlockState state) {
        // Formed parts, ports included, stop using their shape to block light.
        return !state.getValue(FORMED);
    }

    @Override
    public boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return !ioPort && state.getValue(FORMED);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Client side only acknowledges the click; the real work happens on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        BlockPos controllerPos = findController(level, pos);
        if (controllerPos == null) return InteractionResult.PASS;

        if (level.getBlockEntity(controllerPos) instanceof BoreControllerBlockEntity controller) {
            if (!controller.isStructureValid()) {
                // Shown in the action bar, and the click is consumed so nothing else reacts to it.
                player.displayClientMessage(Component.translatable("message.deepbore.structure_incomplete"), true);
                return InteractionResult.CONSUME;
            }
            if (player instanceof ServerPlayer serverPlayer) {
                controller.tryOpen(serverPlayer);
            }
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /** Finds the core controller that owns any part of a rig. */
    @Nullable
    public static BlockPos findController(Level level, BlockPos partPos) {
        // A controller position owns itself.
        if (level.getBlockEntity(partPos) instanceof BoreControllerBlockEntity) return partPos.immutable();

        // This 7 by 5 by 5 box (175 positions) exactly mirrors the span of rig offsets in
        // isStructurePart, so every real part is within reach of its controller. The first
        // controller found, in dy, dx, dz order, wins.
        for (int dy = -3; dy <= 3; dy++) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos candidate = partPos.offset(dx, dy, dz);
                    BlockEntity be = level.getBlockEntity(candidate);
                    if (be instanceof BoreControllerBlockEntity && isStructurePart(candidate, partPos)) {
                        return candidate.immutable();
                    }
                }
            }
        }
        return null;
    }

    /** Whether the part's offset from the controller is one of the rig's part positions. */
    public static boolean isStructurePart(BlockPos controller, BlockPos part) {
        // Offsets are part minus controller. The rig has 34 of them: a 24-block ring at controller
        // height, three shaft blocks below, three tower blocks above and four corner posts one
        // level up.
        int dx = part.getX() - controller.getX();
        int dy = part.getY() - controller.getY();
        int dz = part.getZ() - controller.getZ();
        // The ring excludes (0,0,0), so the controller is never counted as a part of its own rig.
        if (dy == 0 && (dx != 0 || dz != 0) && Math.abs(dx) <= 2 && Math.abs(dz) <= 2) return true;
        if (dx == 0 && dz == 0 && dy >= -3 && dy <= -1) return true;
        if (dx == 0 && dz == 0 && dy >= 1 && dy <= 3) return true;
        // Corners sit on the ring's outer diagonals raised by one, for example offset (-2,1,2).
        return dy == 1 && Math.abs(dx) == 2 && Math.abs(dz) == 2;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        super.neighborChanged(state, level, pos, block, fromPos, isMoving);
        // Redstone refresh runs on the server only.
        if (level.isClientSide()) return;

        BlockPos controllerPos = findController(level, pos);
        if (controllerPos == null) return;
        if (level.getBlockEntity(controllerPos) instanceof BoreControllerBlockEntity controller) {
            // A neighbour change at any part asks the owning controller to re-read its redstone
            // state.
            controller.refreshRedstone();
        }
    }

    /**
     * Maps an offset from the controller to a part label. Ring blocks at controller height get
     * NONE, as does any offset outside the rig. For example, offset (2,1,-2) has dx>0 and dz<0, so
     * it is CORNER_NE, since north is negative z and east is positive x.
     */
    public static BorePartRole roleFor(BlockPos controller, BlockPos part) {
        int dx = part.getX() - controller.getX();
        int dy = part.getY() - controller.getY();
        int dz = part.getZ() - controller.getZ();
        if (dx == 0 && dz == 0 && dy >= -3 && dy <= -1) return BorePartRole.SHAFT;
        if (dx == 0 && dz == 0 && dy >= 1 && dy <= 3) return BorePartRole.TOWER;
        if (dy == 1 && Math.abs(dx) == 2 && Math.abs(dz) == 2) {
            if (dx < 0 && dz < 0) return BorePartRole.CORNER_NW;
            if (dx > 0 && dz < 0) return BorePartRole.CORNER_NE;
            if (dx < 0 && dz > 0) return BorePartRole.CORNER_SW;
            // Reached only when dx>0 and dz>0.
            return BorePartRole.CORNER_SE;
        }
        return BorePartRole.NONE;
    }
}
