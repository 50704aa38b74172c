/*
 * Defines the frame and casing blocks of a multiblock bore, which hide their own model once formed
 * and pass player actions to a controller block entity. A part finds its controller with
 * findController, which scans nearby positions for a BoreControllerBlockEntity whose fixed layout,
 * checked by isStructurePart, includes the part's offset. Clicks and neighbour updates then go to
 * that controller. No method here changes FORMED or ROLE beyond their defaults; FORMED drives
 * rendering and light, and roleFor maps an offset to its ROLE value.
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

public class BoreStructureBlock extends Block {
    /**
     * Built from the single-argument constructor, so a decoded block always has ioPort false.
     */
    public static final MapCodec<BoreStructureBlock> CODEC = simpleCodec(BoreStructureBlock::new);
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");
    public static final EnumProperty<BorePartRole> ROLE = EnumProperty.create("role", BorePartRole.class);

    /**
     * When true, the block keeps its model, normal face culling and skylight blocking even while
     * FORMED.
     */
    private final boolean ioPort;

    public BoreStructureBlock(BlockBehaviour.Properties properties) {
        this(properties, false);
    }

    public BoreStructureBlock(BlockBehaviour.Properties properties, boolean ioPort) {
        super(properties);
        this.ioPort = ioPort;
        registerDefaultState(this.stateDefinition.any().setValue(FORMED, false).setValue(ROLE, BorePartRole.NONE));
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
        // A formed non-port part draws nothing, while a port keeps drawing its model.
        return state.getValue(FORMED) && !ioPort ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Selection and collision stay a full cube in every state, so a formed, invisible part can
        // still be clicked and stood on.
        return Shapes.block();
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return state.getValue(FORMED) ? Shapes.empty() : Shapes.block();
    }

    @Override
    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(FORMED) ? Shapes.empty() : Shapes.block();
    }

    @Override
    protected boolean skipRendering(BlockState state, BlockState adjacent, Direction side) {
        if (ioPort) {
            return super.skipRendering(state, adjacent, side);
        }
        // Formed non-port parts cull every face, whatever the neighbour is.
        return state.getValue(FORMED) || super.skipRendering(state, adjacent, side);
    }

    @Override
    protected boolean useShapeForLightOcclusion(BlockState state) {
        return !state.getValue(FORMED);
    }

    @Override
    public boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return !ioPort && state.getValue(FORMED);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The client only reports success so the hand swings; every check runs on the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        BlockPos controllerPos = findController(level, pos);
        if (controllerPos == null) {
            return InteractionResult.PASS;
        }
        if (level.getBlockEntity(controllerPos) instanceof BoreControllerBlockEntity controller) {
            if (!controller.isStructureValid()) {
                // The true flag shows the message above the hotbar rather than in chat, and the
                // click is still consumed so nothing else handles it.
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

    @Nullable
    public static BlockPos findController(Level level, BlockPos partPos) {
        // A controller position resolves to itself before any scan.
        if (level.getBlockEntity(partPos) instanceof BoreControllerBlockEntity) {
            return partPos.immutable();
        }
        // Scans 7 by 5 by 5 offsets, 175 positions, which covers every offset isStructurePart
        // accepts. The loops run dy, then dx, then dz upward, so if two controllers could claim
        // one part, the one lowest in y, then x, then z wins.
        for (int dy = -3; dy <= 3; dy++) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos candidate = partPos.offset(dx, dy, dz);
                    BlockEntity be = level.getBlockEntity(candidate);
                    // The layout check keeps a controller that merely sits in range from claiming
                    // this part: a controller at part plus (1,-1,1) gives an offset of (-1,1,-1),
                    // which matches no rule.
                    if (be instanceof BoreControllerBlockEntity && isStructurePart(candidate, partPos)) {
                        return candidate.immutable();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Accepts 34 offsets from the controller: the 24 other cells of a 5 by 5 ring on its level,
     * three cells straight down, three straight up, and the four cells one above the ring's
     * corners. The controller's own cell is rejected, and an offset of (2,1,-2) matches the corner
     * rule.
     */
    public static boolean isStructurePart(BlockPos controller, BlockPos part) {
        int dx = part.getX() - controller.getX();
        int dy = part.getY() - controller.getY();
        int dz = part.getZ() - controller.getZ();
        if (dy == 0 && (dx != 0 || dz != 0) && Math.abs(dx) <= 2 && Math.abs(dz) <= 2) {
            return true;
        }
        if (dx == 0 && dz == 0 && dy >= -3 && dy <= -1) {
            return true;
        }
        if (dx == 0 && dz == 0 && dy >= 1 && dy <= 3) {
            return true;
        }
        if (dy == 1 && Math.abs(dx) == 2 && Math.abs(dz) == 2) {
            return true;
        }
        return false;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        // Runs on every neighbour update, so any change beside a part can cost up to 175 block
        // entity lookups before the controller re-reads redstone; with no controller found nothing
        // happens.
        super.neighborChanged(state, level, pos, block, fromPos, isMoving);
        if (level.isClientSide()) {
            return;
        }
        BlockPos controllerPos = findController(level, pos);
        if (controllerPos != null && level.getBlockEntity(controllerPos) instanceof BoreControllerBlockEntity controller) {
            controller.refreshRedstone();
        }
    }

    /**
     * Follows the same layout as isStructurePart but tells the column and corners apart; ring
     * cells on the controller's level and any offset outside the layout get NONE. For example
     * (-2,1,-2) gives CORNER_NW, and (2,1,2) falls through to CORNER_SE.
     */
    public static BorePartRole roleFor(BlockPos controller, BlockPos part) {
        int dx = part.getX() - controller.getX();
        int dy = part.getY() - controller.getY();
        int dz = part.getZ() - controller.getZ();
        if (dx == 0 && dz == 0 && dy >= -3 && dy <= -1) {
            return BorePartRole.SHAFT;
        }
        if (dx == 0 && dz == 0 && dy >= 1 && dy <= 3) {
            return BorePartRole.TOWER;
        }
        if (dy == 1 && Math.abs(dx) == 2 && Math.abs(dz) == 2) {
            if (dx < 0 && dz < 0) return BorePartRole.CORNER_NW;
            if (dx > 0 && dz < 0) return BorePartRole.CORNER_NE;
            if (dx < 0 && dz > 0) return BorePartRole.CORNER_SW;
            return BorePartRole.CORNER_SE;
        }
        return BorePartRole.NONE;
    }
}
