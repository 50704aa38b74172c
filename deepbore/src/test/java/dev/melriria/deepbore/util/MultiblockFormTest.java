/*
 * Tests how the bore multiblock forms and unforms and what its controller reports. report reads
 * the status and the structure flags from the controller's menu data, and assertReport ticks first
 * so the reading reflects the latest change. The expected flag values fit one bit per section:
 * base 2, shaft 4, tower 8, corners 16, with 1 added only when all are present (31). In the cases
 * shown, the status names the first missing section in the order base, shaft, tower, corners. The
 * tests also check part roles, hatch facing, the formation chat message and capabilities, and that
 * breaking any part unforms the whole rig.
 */
package dev.melriria.deepbore.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melriria.deepbore.Rigs;
import dev.melriria.deepbore.block.BoreControllerBlock;
import dev.melriria.deepbore.block.BoreHatchBlock;
import dev.melriria.deepbore.block.BorePartRole;
import dev.melriria.deepbore.block.BoreStructureBlock;
import dev.melriria.deepbore.block.ModBlocks;
import dev.melriria.deepbore.block.entity.BoreControllerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.junit.jupiter.api.Test;

import standin.Game;

class MultiblockFormTest {
    /**
     * Controller position; the base is the 5×5 square around it at the same y.
     */
    private static final BlockPos C = new BlockPos(0, 64, 3);

    /** What the controller's menu reports: {status, structure flags}. */
    private static int[] report(Game game) {
        BoreControllerBlockEntity be = (BoreControllerBlockEntity) game.level().getBlockEntity(C);
        return new int[] {be.createMenuData().get(BoreControllerBlockEntity.DATA_STATUS),
                be.createMenuData().get(BoreControllerBlockEntity.DATA_FLAGS)};
    }

    private static void assertReport(Game game, int status, int flags) {
        // Structure checks run on tick, so one tick is needed before reading the report.
        game.tick(1);
        int[] r = report(game);
        assertEquals(status, r[0], "status");
        assertEquals(flags, r[1], "flags");
    }

    @Test
    void buildingSectionBySectionFormsEveryPartAndBreakingOneUnformsAll() {
        Game game = Game.start();
        // A second player about 30 blocks away, later checked to have received no chat.
        ServerPlayer far = game.addPlayer(30.5, 64, 3.5);
        ServerLevel level = game.level();
        game.place(C, ModBlocks.BORE_CONTROLLER_ITEM.get());
        // A controller alone reports a missing base with no flags set.
        assertReport(game, BoreControllerBlockEntity.STATUS_MISSING_BASE, 0);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // Energy hatch at the south-east corner (2, 2), item hatch at the middle of the
                // north edge (0, -2), casing elsewhere; the centre cell is the controller itself.
                Item item = dx == 2 && dz == 2 ? ModBlocks.BORE_ENERGY_HATCH_ITEM.get()
                        : dx == 0 && dz == -2 ? ModBlocks.BORE_ITEM_HATCH_ITEM.get() : ModBlocks.BORE_CASING_ITEM.get();
                if (dx != 0 || dz != 0) game.place(C.offset(dx, 0, dz), item);
            }
        }
        assertReport(game, BoreControllerBlockEntity.STATUS_MISSING_SHAFT, MultiblockValidator.FLAG_BASE);
        // The shaft is three frames straight below the controller.
        for (int dy = 1; dy <= 3; dy++) game.place(C.below(dy), ModBlocks.BORE_FRAME_ITEM.get());
        assertReport(game, BoreControllerBlockEntity.STATUS_MISSING_TOWER, 6);
        // The tower is three frames straight above; 6 + 8 = 14.
        for (int dy = 1; dy <= 3; dy++) game.place(C.above(dy), ModBlocks.BORE_FRAME_ITEM.get());
        assertReport(game, BoreControllerBlockEntity.STATUS_MISSING_CORNERS, 14);

        // Using a part of the incomplete rig says so in the action bar.
        game.hold(ItemStack.EMPTY);
        // (1, 0, 1) is a base casing, so using it reaches the incomplete-structure message.
        game.use(C.offset(1, 0, 1));
        assertEquals("The Deep Bore structure is incomplete.", game.player().actionBar.getLast().getString());

        // Corner posts stand one block above each base corner.
        for (int[] corner : new int[][] {{-2, -2}, {-2, 2}, {2, -2}, {2, 2}}) {
            game.place(C.offset(corner[0], 1, corner[1]), ModBlocks.BORE_FRAME_ITEM.get());
        }
        // FORMED is still false because no tick has run since the last corner was placed.
        assertFalse(level.getBlockState(C).getValue(BoreControllerBlock.FORMED));
        game.tick(1);
        assertEquals(31, report(game)[1]);
        assertTrue(level.getBlockState(C).getValue(BoreControllerBlock.FORMED));
        // Every part is marked formed and given the role roleFor computes from its offset to the
        // controller.
        for (BlockPos p : MultiblockForm.partPositions(C)) {
            BlockState s = level.getBlockState(p);
            assertTrue(s.getValue(BoreStructureBlock.FORMED), p.toString());
            assertEquals(BoreStructureBlock.roleFor(C, p), s.getValue(BoreStructureBlock.ROLE));
        }
        assertEquals(BorePartRole.SHAFT, level.getBlockState(C.below(3)).getValue(BoreStructureBlock.ROLE));
        assertEquals(BorePartRole.TOWER, level.getBlockState(C.above(1)).getValue(BoreStructureBlock.ROLE));
        // NW is the negative x and z corner; SE is the positive one.
        assertEquals(BorePartRole.CORNER_NW, level.getBlockState(C.offset(-2, 1, -2)).getValue(BoreStructureBlock.ROLE));
        assertEquals(BorePartRole.CORNER_SE, level.getBlockState(C.offset(2, 1, 2)).getValue(BoreStructureBlock.ROLE));
        BlockState cornerHatch = level.getBlockState(C.offset(2, 0, 2));
        BlockState edgeHatch = level.getBlockState(C.offset(0, 0, -2));
        // Each hatch faces outward: the corner hatch east, the north-edge hatch north; only the
        // corner one is flagged CORNER.
        assertEquals(Direction.EAST, cornerHatch.getValue(BoreHatchBlock.FACING));
        assertTrue(cornerHatch.getValue(BoreHatchBlock.CORNER));
        assertEquals(Direction.NORTH, edgeHatch.getValue(BoreHatchBlock.FACING));
        assertFalse(edgeHatch.getValue(BoreHatchBlock.CORNER));
        assertEquals("Deep Bore formed! Use the controller to calibrate it.", game.player().chat.getLast().getString());
        assertTrue(far.chat.isEmpty());
        BoreControllerBlockEntity be = (BoreControllerBlockEntity) level.getBlockEntity(C);
        // Once formed, the casing east of the controller exposes the controller's own energy
        // storage object.
        assertSame(be.getEnergyStorage(), level.getCapability(Capabilities.EnergyStorage.BLOCK, C.offset(1, 0, 0), null));
        assertNotNull(level.getCapability(Capabilities.ItemHandler.BLOCK, C.offset(0, 0, -2), Direction.NORTH));

        // Breaking a single tower frame is enough to unform the rig.
        game.breakBlock(C.above(2));
        game.tick(1);
        assertEquals(BoreControllerBlockEntity.STATUS_MISSING_TOWER, report(game)[0]);
        assertFalse(level.getBlockState(C).getValue(BoreControllerBlock.FORMED));
        for (BlockPos p : MultiblockForm.partPositions(C)) {
            BlockState s = level.getBlockState(p);
            // Skips the broken position, which is now air.
            if (s.isAir()) continue;
            assertFalse(s.getValue(BoreStructureBlock.FORMED), p.toString());
            assertEquals(BorePartRole.NONE, s.getValue(BoreStructureBlock.ROLE));
        }
        assertFalse(level.getBlockState(C.offset(2, 0, 2)).getValue(BoreHatchBlock.CORNER));
        assertNull(level.getCapability(Capabilities.EnergyStorage.BLOCK, C.offset(1, 0, 0), null));
        assertNull(level.getCapability(Capabilities.ItemHandler.BLOCK, C.offset(0, 0, -2), Direction.NORTH));
        // The energy hatch loses its capability too.
        assertNull(level.getCapability(Capabilities.EnergyStorage.BLOCK, C.offset(2, 0, 2), null));
    }

    @Test
    void theFirstMissingSectionIsReportedAndHatchesCountOnlyOnTheOuterRing() {
        Game game = Game.start();
        Rigs.buildBore(game, C);
        game.tick(1);
        // A hatch next to the controller is no base cell; with the shaft and a corner gone too, the base is named.
        game.breakBlock(C.offset(1, 0, 0));
        game.place(C.offset(1, 0, 0), ModBlocks.BORE_ENERGY_HATCH_ITEM.get());
        // A hatch next to the controller fails the base; 28 = shaft 4 + tower 8 + corners 16.
        assertReport(game, BoreControllerBlockEntity.STATUS_MISSING_BASE, 28);
        game.breakBlock(C.below(1));
        game.breakBlock(C.offset(2, 1, -2));
        // Only the tower remains intact: flags 8, and the base is still the one named.
        assertReport(game, BoreControllerBlockEntity.STATUS_MISSING_BASE, 8);
        game.breakBlock(C.offset(1, 0, 0));
        game.place(C.offset(1, 0, 0), ModBlocks.BORE_CASING_ITEM.get());
        // With casing back, base and tower are set: 2 + 8 = 10, and the shaft is named next.
        assertReport(game, BoreControllerBlockEntity.STATUS_MISSING_SHAFT, 10);
        game.place(C.below(1), ModBlocks.BORE_FRAME_ITEM.get());
        // 2 + 4 + 8 = 14, with only the corner still missing.
        assertReport(game, BoreControllerBlockEntity.STATUS_MISSING_CORNERS, 14);
        // A hatch on the outer ring, in place of casing, completes the base.
        game.breakBlock(C.offset(-2, 0, 1));
        // (-2, 0, 1) lies on the outer ring, so a hatch there counts as base and faces west,
        // outward.
        game.place(C.offset(-2, 0, 1), ModBlocks.BORE_ITEM_HATCH_ITEM.get());
        game.place(C.offset(2, 1, -2), ModBlocks.BORE_FRAME_ITEM.get());
        game.tick(1);
        // With the corner restored, all sections are present plus the completion bit: 31.
        assertEquals(31, report(game)[1]);
        assertEquals(Direction.WEST, game.level().getBlockState(C.offset(-2, 0, 1)).getValue(BoreHatchBlock.FACING));
    }
}
