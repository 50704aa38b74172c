/*
 * Tests that the use key applies a held block as camo to framed blocks on a moving Create
 * contraption. movingTrain places stone and three framed cubes in a row, assembles them and sets
 * the contraption drifting south. aimFrom puts the player a chosen distance north of the first
 * frame, facing it. useWith then sets both hands and presses the use key, returning whether the
 * press was cancelled. The tests read camo back from the server's and the client's contraption NBT
 * and check item use, action-bar messages, sneaking fills, creative mode and a sixteen-block
 * limit.
 */
package dev.melriria.deepbore.compat.create;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.api.behaviour.interaction.MovingInteractionBehaviour;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.render.ClientContraption;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

import standin.Create;
import standin.Framed;
import standin.Game;
import xfacthd.framedblocks.api.camo.CamoContainerHelper;

class FramedContraptionTest {
    /** The contraption's anchor in the world; its frames sit at local x 0, 1 and 2, a stone block at x -1. */
    private static final BlockPos ANCHOR = new BlockPos(0, 64, 3);
    /**
     * Local positions inside the contraption, with the anchor at local zero.
     */
    private static final BlockPos F0 = BlockPos.ZERO;
    private static final BlockPos F1 = new BlockPos(1, 0, 0);
    private static final BlockPos F2 = new BlockPos(2, 0, 0);

    private Game game;
    private AbstractContraptionEntity train;

    private void movingTrain() {
        game = Game.start("create", "framedblocks");
        game.place(ANCHOR.west(), Items.STONE);
        for (BlockPos local : List.of(F0, F1, F2)) game.place(ANCHOR.offset(local), Framed.FRAMED_CUBE_ITEM);
        // ANCHOR.offset(F2) equals two steps east, so the four positions are the stone and the
        // frames at local x 0, 1 and 2.
        train = Create.assemble(game.level(), ANCHOR, List.of(ANCHOR.west(), ANCHOR, ANCHOR.east(), ANCHOR.offset(F2)));
        // 0.01 blocks per tick along positive z (south) is enough for the contraption to count as
        // moving.
        train.setDeltaMovement(0, 0, 0.01);
        game.tick(1);
    }

    /** Stands the player dist blocks north of the frame at F0, eyes level with its centre, looking at it. */
    private void aimFrom(double dist) {
        // x 0.5 centres the player on the frame column. Subtracting eye height from 64.5 puts the
        // eyes at mid-height of the y 64 blocks. z follows the drifting train: with the train at z
        // 3.01 and dist 3, the player stands at z 0.51.
        game.player().setPos(0.5, 64.5 - (game.player().getEyePosition().y() - game.player().getY()), train.getZ() + 0.5 - dist);
        game.face(Direction.SOUTH);
    }

    /** Presses the use key with these stacks in the hands, then lets a tick carry the requests. */
    private boolean useWith(ItemStack main, ItemStack off) {
        game.hold(main);
        game.player().setItemInHand(InteractionHand.OFF_HAND, off);
        boolean cancelled = game.pressUseKey();
        game.tick(1);
        return cancelled;
    }

    private static Block camo(AbstractContraptionEntity entity, BlockPos local) {
        // The contraption's block map is keyed by local position, so F0 to F2 index it directly.
        return camo(entity.getContraption().getBlocks().get(local).nbt());
    }

    private static Block camo(CompoundTag nbt) {
        BlockState state = (BlockState) CamoContainerHelper.readFromDisk(nbt.getCompound("camo")).getContent();
        // An empty frame's camo has no BlockState content, so this returns null rather than a
        // block.
        return state == null ? null : state.getBlock();
    }

    private String actionBar() {
        // Only the most recent action-bar message is checked.
        return game.player().actionBar.getLast().getString();
    }

    @Test
    void useKeyWithABlockOnAFrameOfAMovingContraptionAppliesItAsCamo() {
        movingTrain();
        // Only the framed cube has a moving-interaction behaviour registered; plain stone has
        // none.
        assertNotNull(MovingInteractionBehaviour.REGISTRY.get(Framed.FRAMED_CUBE));
        assertNull(MovingInteractionBehaviour.REGISTRY.get(Blocks.STONE));
        // Clearing the interactors and ticking shows they are rebuilt, and that the rebuilt set
        // holds exactly the three frames.
        train.getContraption().getInteractors().clear();
        game.tick(1);
        assertEquals(Set.of(F0, F1, F2), train.getContraption().getInteractors().keySet());

        // The client-side copy of the same entity, looked up by id.
        AbstractContraptionEntity mirror = (AbstractContraptionEntity) game.clientLevel().getEntity(train.getId());
        // Kept so the client contraption built after the camo change can be compared by identity.
        ClientContraption before = mirror.getContraption().getOrCreateClientContraptionLazy();
        assertNull(camo(before.getStructure().get(F0).nbt()));
        aimFrom(3);
        // Without sneaking only the aimed frame changes, so one of the three stones is used and F1
        // stays bare.
        assertTrue(useWith(new ItemStack(Items.STONE, 3), ItemStack.EMPTY));
        assertEquals(Blocks.STONE, camo(train, F0));
        assertNull(camo(train, F1));
        assertEquals(2, game.player().getMainHandItem().getCount());
        assertEquals("Camo applied to 1 framed block(s).", actionBar());
        // The client's contraption has the new NBT and builds its mesh and children afresh.
        assertEquals(Blocks.STONE, camo(mirror, F0));
        ClientContraption after = mirror.getContraption().getOrCreateClientContraptionLazy();
        // A new instance shows that the client rebuilt its contraption rather than patching the
        // old one.
        assertNotSame(before, after);
        assertEquals(Blocks.STONE, camo(after.getStructure().get(F0).nbt()));
        assertEquals(Blocks.STONE, camo(after.getChildren().get(F0)));
    }

    @Test
    void sneakingFillsEveryVacantFrameWhileItemsLastAndCreativeUsesNone() {
        movingTrain();
        aimFrom(3);
        game.player().setShiftKeyDown(true);
        // Sneaking with one dirt fills only the aimed frame and empties the hand.
        assertTrue(useWith(new ItemStack(Items.DIRT, 1), ItemStack.EMPTY));
        assertEquals(Blocks.DIRT, camo(train, F0));
        assertNull(camo(train, F1));
        assertTrue(game.player().getMainHandItem().isEmpty());
        // Two frames are still vacant, so two of the five dirt are used: 5 - 2 = 3.
        useWith(new ItemStack(Items.DIRT, 5), ItemStack.EMPTY);
        assertEquals(Blocks.DIRT, camo(train, F1));
        assertEquals(Blocks.DIRT, camo(train, F2));
        assertEquals(3, game.player().getMainHandItem().getCount());
        assertEquals("Camo applied to 2 framed block(s).", actionBar());
        // No frame left vacant: only the aimed one takes the new camo.
        useWith(new ItemStack(Items.STONE, 5), ItemStack.EMPTY);
        assertEquals(List.of(Blocks.STONE, Blocks.DIRT, Blocks.DIRT), List.of(camo(train, F0), camo(train, F1), camo(train, F2)));
        // Only one stone is used: 5 - 1 = 4.
        assertEquals(4, game.player().getMainHandItem().getCount());
        // In creative, nothing is used.
        game.player().setShiftKeyDown(false);
        // Creative mode via the instabuild ability; the single log stays in the hand after use.
        game.player().getAbilities().instabuild = true;
        useWith(new ItemStack(Items.OAK_LOG, 1), ItemStack.EMPTY);
        assertEquals(Blocks.OAK_LOG, camo(train, F0));
        assertEquals(1, game.player().getMainHandItem().getCount());
    }

    @Test
    void theOffHandBlockServesWhenTheMainHandHasNoneAndAFramedBlockGetsTheHint() {
        movingTrain();
        aimFrom(3);
        // With an empty main hand the off-hand stone is used: its count drops from 2 to 1.
        assertTrue(useWith(ItemStack.EMPTY, new ItemStack(Items.STONE, 2)));
        assertEquals(Blocks.STONE, camo(train, F0));
        assertEquals(1, game.player().getOffhandItem().getCount());
        // A framed block in the main hand is not used as camo; the off-hand dirt is taken instead,
        // and the framed cube keeps its count of 1.
        assertTrue(useWith(new ItemStack(Framed.FRAMED_CUBE_ITEM), new ItemStack(Items.DIRT, 2)));
        assertEquals(Blocks.DIRT, camo(train, F0));
        assertEquals(1, game.player().getOffhandItem().getCount());
        assertEquals(1, game.player().getMainHandItem().getCount());

        // A framed block alone is left to Create's own click, whose interaction gives the hint.
        assertFalse(useWith(new ItemStack(Framed.FRAMED_CUBE_ITEM), ItemStack.EMPTY));
        // Interacting with F0 through Create directly returns true and shows the hint, while the
        // camo stays dirt.
        assertTrue(train.handlePlayerInteraction(game.player(), F0, Direction.NORTH, InteractionHand.MAIN_HAND));
        assertEquals("Hold a block to use as camo.", actionBar());
        assertEquals(Blocks.DIRT, camo(train, F0));
        assertEquals(1, game.player().getMainHandItem().getCount());
    }

    @Test
    void theServerIgnoresFillRequestsFromMoreThanSixteenBlocksAway() {
        movingTrain();
        // At 17 blocks the client still cancels the press, but the server applies nothing and both
        // stones remain.
        aimFrom(17);
        assertTrue(useWith(new ItemStack(Items.STONE, 2), ItemStack.EMPTY));
        assertNull(camo(train, F0));
        assertEquals(2, game.player().getMainHandItem().getCount());
        // At 15 blocks, inside the limit, the same request is applied.
        aimFrom(15);
        assertTrue(useWith(new ItemStack(Items.STONE, 2), ItemStack.EMPTY));
        assertEquals(Blocks.STONE, camo(train, F0));
    }
}
