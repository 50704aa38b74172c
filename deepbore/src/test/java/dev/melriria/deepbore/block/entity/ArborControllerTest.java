package dev.melriria.deepbore.block.entity;

import static dev.melriria.deepbore.block.entity.ArborControllerBlockEntity.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melriria.deepbore.Rigs;
import dev.melriria.deepbore.arbor.ArborLayout;
import dev.melriria.deepbore.arbor.ArborTrees;
import dev.melriria.deepbore.block.ArborControllerBlock;
import dev.melriria.deepbore.block.ArborHatchBlock;
import dev.melriria.deepbore.block.ArborStructureBlock;
import dev.melriria.deepbore.block.ModBlocks;
import dev.melriria.deepbore.client.BoreCalibrateScreen;
import dev.melriria.deepbore.item.ModItems;
import dev.melriria.deepbore.menu.ArborControllerMenu;
import dev.melriria.deepbore.menu.ArborControllerScreen;
import dev.melriria.deepbore.network.ModNetworking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Game;

class ArborControllerTest {
    private static final BlockPos C = new BlockPos(0, 64, 3);
    private static final Direction F = Direction.EAST;
    /**
     * buildArbor puts the energy hatch on the left and the item hatch on the right.
     */
    private static final BlockPos ENERGY = ArborLayout.hatchLeft(C, F), ITEMS = ArborLayout.hatchRight(C, F);

    private static ArborControllerBlockEntity be(Game game) {
        return (ArborControllerBlockEntity) game.level().getBlockEntity(C);
    }

    private static ItemStack slot(ArborControllerBlockEntity be, int slot) {
        return be.getInventory().getStackInSlot(slot);
    }

    private static boolean controllerFormed(Game game) {
        return game.level().getBlockState(C).getValue(ArborControllerBlock.FORMED);
    }

    /**
     * This throws if the block at p has no FORMED property, for example when it is air.
     */
    private static boolean formed(Game game, BlockPos p) {
        return game.level().getBlockState(p).getValue(ArborStructureBlock.FORMED);
    }

    private static IEnergyStorage energy(Game game, BlockPos p, Direction side) {
        return game.level().getCapability(Capabilities.EnergyStorage.BLOCK, p, side);
    }

    private static IItemHandler items(Game game, BlockPos p, Direction side) {
        return game.level().getCapability(Capabilities.ItemHandler.BLOCK, p, side);
    }

    /** Builds, forms and calibrates an arbor facing F with the given plots, then opens its screen. */
    private static ArborControllerScreen calibrated(Game game, int plots) {
        Rigs.buildArbor(game, C, F, plots);
        // One tick lets the structure form before calibration starts.
        game.tick(1);
        assertEquals(ModNetworking.RESULT_SUCCESS, Rigs.calibrate(game, C).result());
        // The calibration screen closes within 40 ticks of success, so the next use opens the
        // machine's menu.
        game.tick(40);
        game.use(C);
        game.tick(1);
        return (ArborControllerScreen) game.minecraft().screen;
    }

    /** Feeds energy, an axe and saplings through the hatch fronts, as cables and pipes would. */
    private static void feed(Game game, ItemStack axe, ItemStack saplings) {
        // 500_000 matches the capacity used for the energy bar in test a3. Any amount not accepted
        // is ignored.
        energy(game, ENERGY, F).receiveEnergy(500_000, false);
        IItemHandler io = items(game, ITEMS, F);
        io.insertItem(SLOT_AXE, axe, false);
        io.insertItem(SLOT_SAPLING_START, saplings, false);
    }

    private static boolean shows(Game game, String text) {
        return game.lastFrame().strings().contains(text);
    }

    /** Shift-clicks the first stack of the item among the player's slots of the open menu. */
    private static void shift(Game game, Item item) {
        var menu = game.clientPlayer().containerMenu;
        // The player's slots start at 18. Only the first matching stack is moved, and the tick
        // syncs the result.
        for (int i = 18; i < menu.slots.size(); i++) {
            if (menu.getSlot(i).getItem().is(item)) {
                game.clickSlot(i, 0, true);
                game.tick(1);
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    private static int count(IItemHandler handler, Item item) {
        int n = 0;
        for (int i = 0; i < handler.getSlots(); i++) if (handler.getStackInSlot(i).is(item)) n += handler.getStackInSlot(i).getCount();
        return n;
    }

    private static int carried(Game game, Item item) {
        int n = 0;
        // Slots 0 to 35 are the main inventory and hotbar. Armour and offhand are not counted.
        for (int i = 0; i < 36; i++) n += game.player().getInventory().getItem(i).is(item) ? game.player().getInventory().getItem(i).getCount() : 0;
        return n;
    }

    private static int fe(Game game) {
        return be(game).getEnergyStorage().getEnergyStored();
    }

    private static int phaseAfter(Game game, int ticks) {
        game.tick(ticks);
        return be(game).getPhase();
    }

    private static void placePlot(Game game, int plot) {
        for (BlockPos p : ArborLayout.plotCells(C, F, plot)) game.place(p, ModBlocks.ARBOR_PLOT_ITEM.get());
    }

    /** Ticks until the saw finishes and the harvest is delivered. */
    private static void harvest(Game game) {
        ArborControllerBlockEntity be = be(game);
        // The first loop waits for the saw phase and the second waits for it to end. Each loop is
        // capped at 1000 ticks and does not fail on timeout.
        for (int t = 0; t < 1000 && be.getPhase() != PHASE_SAW; t++) game.tick(1);
        for (int t = 0; t < 1000 && be.getPhase() == PHASE_SAW; t++) game.tick(1);
    }

    private static int oakLogs() {
        // This is the expected log count: the log blocks in the oak tree's shape.
        return (int) ArborTrees.shape(ArborTrees.of(Items.OAK_SAPLING)).stream().filter(v -> v.state().is(Blocks.OAK_LOG)).count();
    }

    @Test
    void a1BuildingFormsTheArborAndItIsRechecked() {
        Game game = Game.start();
        Rigs.buildArbor(game, C, F, 0);
        game.tick(1);
        game.hold(ItemStack.EMPTY);
        // Using any part of an unformed arbor reports that the structure is incomplete.
        game.use(ArborLayout.machineBed(C, F).get(1));
        assertEquals("The Arbor structure is incomplete.", game.player().actionBar.getLast().getString());
        assertFalse(controllerFormed(game));

        placePlot(game, 0);
        placePlot(game, 1);
        game.tick(1);
        assertEquals(F, game.level().getBlockState(C).getValue(ArborControllerBlock.FACING));
        assertTrue(controllerFormed(game));
        for (BlockPos p : ArborLayout.allParts(C, F, 2)) assertTrue(formed(game, p), p.toString());
        assertEquals(F, game.level().getBlockState(ENERGY).getValue(ArborHatchBlock.FACING));
        assertEquals(F, game.level().getBlockState(ITEMS).getValue(ArborHatchBlock.FACING));
        assertEquals("Arbor formed! Use the controller to calibrate it.", game.player().chat.getLast().getString());
        IItemHandler io = items(game, ITEMS, F);
        // The sapling slot for plot n is slot n + 1. Slot 2 takes a sapling because plot 1 is
        // formed; slot 3 refuses because plot 2 is not built.
        assertTrue(io.insertItem(2, new ItemStack(Items.OAK_SAPLING), false).isEmpty());
        assertFalse(io.insertItem(3, new ItemStack(Items.OAK_SAPLING), false).isEmpty());

        // A neighbour change: one cell of plot 1 is broken, the rest of that plot unforms.
        List<BlockPos> plot1 = ArborLayout.plotCells(C, F, 1);
        // Breaking one cell triggers a neighbour update. Only the broken plot unforms.
        game.breakBlock(plot1.get(4));
        game.tick(1);
        assertFalse(formed(game, plot1.get(0)));
        assertTrue(formed(game, ArborLayout.plotCells(C, F, 0).get(0)));
        // Plot 1's sapling slot now refuses saplings as well.
        assertFalse(io.insertItem(2, new ItemStack(Items.OAK_SAPLING), false).isEmpty());

        // A silent change is caught by the check every 80 ticks.
        game.level().setBlock(ArborLayout.plotCells(C, F, 0).get(4), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        // UPDATE_CLIENTS sends no neighbour update, so only the periodic check sees this change.
        // This line ticks to one before the next multiple of 80. For example, at game time 130 it
        // ticks 29 to reach 159, and the next tick at 160 runs the check.
        game.tick(79 - (int) (game.level().getGameTime() % 80));
        assertTrue(controllerFormed(game));
        game.tick(1);
        assertFalse(controllerFormed(game));
        // The failed check unforms the whole structure, hatches included.
        assertFalse(formed(game, ENERGY));
    }

    @Test
    void a2CalibrationLetsTheMenuOpenAndAFailureWrecksTheArbor() {
        Game game = Game.start();
        Rigs.buildArbor(game, C, F, 1);
        game.tick(1);
        game.hold(ItemStack.EMPTY);
        game.use(C);
        game.tick(1);
        // A formed but uncalibrated arbor opens the calibration screen for its own position.
        assertEquals(C, assertInstanceOf(BoreCalibrateScreen.class, game.minecraft().screen).pos());
        assertEquals(ModNetworking.RESULT_SUCCESS, Rigs.calibrate(game, C).result());
        assertEquals("Calibration complete. The machine is ready.", game.player().chat.getLast().getString());
        game.tick(40);
        assertNull(game.minecraft().screen);
        game.use(C);
        assertInstanceOf(ArborControllerScreen.class, game.minecraft().screen);
        game.closeScreen();

        // Rebuilt, it must be calibrated again; a key pressed before any prompt fails.
        BlockPos cell = ArborLayout.plotCells(C, F, 0).get(0);
        // Breaking and replacing a cell forces a new calibration.
        game.breakBlock(cell);
        game.tick(1);
        game.place(cell, ModBlocks.ARBOR_PLOT_ITEM.get());
        game.tick(1);
        game.hold(ItemStack.EMPTY);
        game.use(C);
        game.tick(1);
        assertInstanceOf(BoreCalibrateScreen.class, game.minecraft().screen);
        // Relative to C at (0, 64, 3), this position is 3.5 blocks east and 5.5 blocks north.
        game.player().setPos(3.5, 64, -2.5);
        // No prompt has been shown yet, so this key press fails the calibration.
        game.pressKey(GLFW.GLFW_KEY_SPACE);
        game.releaseKey(GLFW.GLFW_KEY_SPACE);
        game.tick(1);
        assertEquals("Calibration failed! Parts of the structure broke loose.", game.player().chat.getLast().getString());
        assertTrue(shows(game, "CALIBRATION FAILED"));
        // The player stood east and north of the controller, and is thrown further that way.
        assertTrue(game.player().getDeltaMovement().x() > 0 && game.player().getDeltaMovement().z() < 0);
        long wrecked = 0;
        for (Entity e : game.level().getAllEntities()) {
            if (e instanceof ItemEntity drop && (drop.getItem().is(ModBlocks.ARBOR_CASING_ITEM.get())
                    || drop.getItem().is(ModBlocks.ARBOR_FRAME_ITEM.get()))) wrecked++;
        }
        // The number of wrecked parts varies, but it stays between 3 and 5.
        assertTrue(wrecked >= 3 && wrecked <= 5, "wrecked " + wrecked);
        game.tick(1);
        assertFalse(controllerFormed(game));
        game.use(cell);
        assertEquals("The Arbor structure is incomplete.", game.player().actionBar.getLast().getString());
    }

    @Test
    void a3TheScreenRoutesItemsAndShowsTheMachine() {
        Game game = Game.start();
        ArborControllerScreen screen = calibrated(game, 2);
        ArborControllerMenu menu = screen.getMenu();
        // Sapling slots of the three unbuilt plots are dimmed.
        assertEquals(3, game.lastFrame().fills.stream().filter(f -> f.color() == 0xAA2A2018).count());

        ItemStack axe = new ItemStack(ModItems.ARBOR_AXE.get());
        // The axe is half worn; the menu reads it back as 50 percent below.
        axe.setDamageValue(256);
        for (ItemStack s : List.of(axe, new ItemStack(Items.OAK_SAPLING, 64), new ItemStack(Items.OAK_SAPLING, 64),
                new ItemStack(Items.OAK_SAPLING, 5), new ItemStack(ModItems.UPGRADE_FORTUNE.get()), new ItemStack(Items.STONE))) {
            game.give(s);
        }
        game.tick(1);
        // The axe goes to slot 0 and two sapling stacks fill plot slots 1 and 2. The stack of 5
        // has no open slot, the upgrade goes to its slot, and the stone is refused.
        for (Item item : List.of(ModItems.ARBOR_AXE.get(), Items.OAK_SAPLING, Items.OAK_SAPLING, Items.OAK_SAPLING,
                ModItems.UPGRADE_FORTUNE.get(), Items.STONE)) {
            shift(game, item);
        }
        ArborControllerBlockEntity be = be(game);
        assertTrue(slot(be, 0).is(ModItems.ARBOR_AXE.get()));
        assertEquals(64, slot(be, 1).getCount());
        assertEquals(64, slot(be, 2).getCount());
        assertTrue(slot(be, 3).isEmpty());
        assertTrue(slot(be, SLOT_FORTUNE).is(ModItems.UPGRADE_FORTUNE.get()));
        assertEquals(5, carried(game, Items.OAK_SAPLING));
        assertEquals(1, carried(game, Items.STONE));
        // An unbuilt plot's slot refuses a sapling put in by hand.
        int held = 18;
        while (!menu.getSlot(held).getItem().is(Items.OAK_SAPLING)) held++;
        // This picks up the sapling stack, tries to drop it on plot 2's slot, then puts it back.
        game.clickSlot(held, 0, false);
        game.clickSlot(3, 0, false);
        assertTrue(slot(be, 3).isEmpty());
        assertEquals(5, menu.getCarried().getCount());
        game.clickSlot(held, 0, false);
        // Back from the machine to the player.
        game.clickSlot(SLOT_FORTUNE, 0, true);
        assertEquals(1, carried(game, ModItems.UPGRADE_FORTUNE.get()));

        // The power button; then the bars once it runs.
        int bx = screen.getGuiLeft() + ArborControllerScreen.PWR_X + 8, by = screen.getGuiTop() + ArborControllerScreen.PWR_Y + 8;
        game.clickScreen(bx, by, 0);
        game.tick(1);
        // The first click disables the machine and the second enables it again.
        assertTrue(shows(game, "Disabled"));
        game.clickScreen(bx, by, 0);
        energy(game, ENERGY, F).receiveEnergy(100_000, false);
        game.tick(20);
        assertTrue(shows(game, "Growing"));
        assertEquals(50, menu.getAxePercent());
        assertEquals(PHASE_GROW, menu.getPhase());
        assertEquals(be.getProgress(), menu.getProgress());
        // The menu syncs energy rounded down to a multiple of 50, so 99_317 is shown as 99_300.
        int stored = fe(game) / 50 * 50;
        assertEquals(stored, menu.getEnergy());
        GuiGraphics.Fill bar = game.lastFrame().fills.stream().filter(f -> f.color() == 0xFF3CB878).findFirst().orElseThrow();
        // The bar's 86-pixel height is scaled to 500_000. For example, 99_300 gives 86 * 99_300 /
        // 500_000 = 17 pixels.
        assertEquals(86L * stored / 500_000, bar.y1() - bar.y0());
        // The log fill moves right as growth progresses.
        int log = game.lastFrame().fills.stream().filter(f -> f.color() == 0xFF8B5A2B).findFirst().orElseThrow().x0();
        game.tick(60);
        assertTrue(game.lastFrame().fills.stream().filter(f -> f.color() == 0xFF8B5A2B).findFirst().orElseThrow().x0() > log);
    }

    @Test
    void a4TheFarmGrowsChopsSawsAndShipsTheHarvest() {
        Game game = Game.start();
        calibrated(game, 1);
        // A chest sits in front of each hatch. Only the item hatch's chest may receive the
        // harvest.
        game.place(ITEMS.relative(F), Items.CHEST);
        game.place(ENERGY.relative(F), Items.CHEST);
        game.tick(1);
        assertTrue(shows(game, "No axe"));
        ItemStack axe = new ItemStack(ModItems.ARBOR_AXE.get());
        // The axe has one use left, so it breaks during this harvest.
        axe.setDamageValue(axe.getMaxDamage() - 1);
        items(game, ITEMS, F).insertItem(SLOT_AXE, axe, false);
        game.tick(1);
        assertTrue(shows(game, "No power"));
        feed(game, ItemStack.EMPTY, ItemStack.EMPTY);
        game.tick(1);
        assertTrue(shows(game, "No saplings"));
        feed(game, ItemStack.EMPTY, new ItemStack(Items.OAK_SAPLING, 2));

        game.tick(1);
        int before = fe(game);
        // The grow phase lasts 160 ticks at 40 FE per tick, so 159 ticks cost 6_360 FE.
        assertEquals(PHASE_GROW, phaseAfter(game, 159));
        assertEquals(159 * 40, before - fe(game));
        assertEquals(PHASE_CHOP, phaseAfter(game, 1));
        // The chop phase lasts 64 ticks.
        assertEquals(PHASE_CHOP, phaseAfter(game, 63));
        assertEquals(PHASE_SAW, phaseAfter(game, 1));
        // The saw phase lasts 170 ticks.
        assertEquals(PHASE_SAW, phaseAfter(game, 169));
        assertEquals(PHASE_IDLE, phaseAfter(game, 1));
        ArborControllerBlockEntity be = be(game);
        // The axe wore out on this harvest; the saplings went back to the plot.
        assertTrue(slot(be, SLOT_AXE).isEmpty());
        int saplings = slot(be, 1).getCount();
        // Starting from 2, one sapling is planted and one or two come back, which leaves 2 or 3.
        assertTrue(saplings == 2 || saplings == 3, "saplings " + saplings);
        // These ticks give the output time to move into the chest.
        game.tick(4);
        IItemHandler chest = ((ChestBlockEntity) game.level().getBlockEntity(ITEMS.relative(F))).getItems();
        assertEquals(oakLogs(), count(chest, Items.OAK_LOG));
        assertTrue(count(chest, Items.OAK_LEAVES) > 0);
        assertEquals(0, count(chest, Items.OAK_SAPLING));
        IItemHandler other = ((ChestBlockEntity) game.level().getBlockEntity(ENERGY.relative(F))).getItems();
        assertEquals(0, count(other, Items.OAK_LOG));
        // The broken axe is gone, so the status shows "No axe" again.
        assertTrue(shows(game, "No axe"));
    }

    @Test
    void a5BreakingTheControllerDropsItsWholeInventory() {
        Game game = Game.start();
        calibrated(game, 2);
        feed(game, new ItemStack(ModItems.ARBOR_AXE.get()), new ItemStack(Items.OAK_SAPLING, 7));
        IItemHandler io = items(game, ITEMS, F);
        io.insertItem(2, new ItemStack(Items.BIRCH_SAPLING, 3), false);
        io.insertItem(SLOT_SPEED, new ItemStack(ModItems.UPGRADE_SPEED.get()), false);
        game.give(new ItemStack(Items.STONE, 20));
        game.tick(1);
        // Clicking the stone stack picks it up. Placing it into an output slot by hand is allowed,
        // although the hatch refuses the same insertion.
        for (int i = 18; i < 54; i++) if (game.clientPlayer().containerMenu.getSlot(i).getItem().is(Items.STONE)) game.clickSlot(i, 0, false);
        game.clickSlot(SLOT_OUTPUT_START + 4, 0, false);
        game.closeScreen();
        game.breakBlock(C);
        game.tick(1);
        assertFalse(formed(game, ENERGY));
        Map<Item, Integer> drops = new HashMap<>();
        for (Entity e : game.level().getAllEntities()) if (e instanceof ItemEntity d) drops.merge(d.getItem().getItem(), d.getItem().getCount(), Integer::sum);
        // Breaking the controller drops the controller itself and every stack it holds. The other
        // parts stay in the world.
        assertEquals(Map.of(ModBlocks.ARBOR_CONTROLLER_ITEM.get(), 1, ModItems.ARBOR_AXE.get(), 1, ModItems.UPGRADE_SPEED.get(), 1,
                Items.OAK_SAPLING, 7, Items.BIRCH_SAPLING, 3, Items.STONE, 20), drops);
    }

    @Test
    void plotsAreCountedUpToTheFirstGap() {
        Game game = Game.start();
        Rigs.buildArbor(game, C, F, 0);
        placePlot(game, 0);
        // Plot 2 without plot 1 is a gap, so only plot 0 counts and plot 2 does not form.
        placePlot(game, 2);
        game.tick(1);
        assertEquals(1, be(game).getPlotCount());
        assertFalse(formed(game, ArborLayout.plotCells(C, F, 2).get(0)));
        placePlot(game, 1);
        game.tick(1);
        assertEquals(3, be(game).getPlotCount());
        assertTrue(formed(game, ArborLayout.plotCells(C, F, 2).get(8)));
        // At most 5 plots count, so the sixth plot (index 5) stays unformed.
        for (int plot = 3; plot <= 5; plot++) placePlot(game, plot);
        game.tick(1);
        assertEquals(5, be(game).getPlotCount());
        assertFalse(formed(game, ArborLayout.plotCells(C, F, 5).get(0)));
        // Two item hatches are no pair: nothing counts and everything unforms.
        game.breakBlock(ENERGY);
        // Two hatches of the same kind do not form a pair.
        game.place(ENERGY, ModBlocks.ARBOR_ITEM_HATCH_ITEM.get());
        game.tick(1);
        assertEquals(0, be(game).getPlotCount());
        for (BlockPos p : ArborLayout.allParts(C, F, 5)) assertFalse(formed(game, p), p.toString());
        // Either hatch may stand on either side.
        game.breakBlock(ITEMS);
        // The hatches are swapped onto opposite sides, and the structure still counts all 5 plots.
        game.place(ITEMS, ModBlocks.ARBOR_ENERGY_HATCH_ITEM.get());
        game.tick(1);
        assertEquals(5, be(game).getPlotCount());
        // A shed without a whole first plot counts nothing.
        game.breakBlock(ArborLayout.plotCells(C, F, 0).get(8));
        game.tick(1);
        assertEquals(0, be(game).getPlotCount());
        assertFalse(be(game).isStructureValid());
    }

    @Test
    void onlyAFormedHatchTakesItsKindAndOnlyThroughItsFront() {
        Game game = Game.start();
        Rigs.buildArbor(game, C, F, 0);
        game.tick(1);
        // The hatch offers no capability, not even on its front, until the structure forms.
        assertNull(energy(game, ENERGY, game.level().getBlockState(ENERGY).getValue(ArborHatchBlock.FACING)));
        placePlot(game, 0);
        game.tick(1);
        // Each hatch exposes only its own kind, and only on the F face. The controller and the bed
        // expose nothing.
        for (Direction d : Direction.values()) {
            assertEquals(d == F, energy(game, ENERGY, d) != null, d.toString());
            assertEquals(d == F, items(game, ITEMS, d) != null, d.toString());
            assertNull(energy(game, ITEMS, d));
            assertNull(items(game, ENERGY, d));
            assertNull(energy(game, C, d));
            assertNull(items(game, ArborLayout.machineBed(C, F).get(0), d));
        }
        assertNull(items(game, ITEMS, null));
        assertEquals(1000, energy(game, ENERGY, F).receiveEnergy(1000, false));
        assertEquals(1000, fe(game));
        IItemHandler io = items(game, ITEMS, F);
        // The axe slot takes only axes and sapling slots refuse stone. Each upgrade slot takes
        // only its own kind, and output slots refuse insertion.
        assertFalse(io.insertItem(SLOT_AXE, new ItemStack(Items.OAK_LOG), false).isEmpty());
        assertTrue(io.insertItem(SLOT_AXE, new ItemStack(ModItems.ARBOR_AXE.get()), false).isEmpty());
        assertFalse(io.insertItem(1, new ItemStack(Items.STONE), false).isEmpty());
        assertFalse(io.insertItem(SLOT_FORTUNE, new ItemStack(ModItems.UPGRADE_SPEED.get()), false).isEmpty());
        assertTrue(io.insertItem(SLOT_SPEED, new ItemStack(ModItems.UPGRADE_SPEED.get()), false).isEmpty());
        assertFalse(io.insertItem(SLOT_OUTPUT_START, new ItemStack(Items.OAK_LOG), false).isEmpty());
        // The axe and upgrades cannot be pulled out through the hatch.
        assertTrue(io.extractItem(SLOT_AXE, 1, false).isEmpty());
        assertTrue(io.extractItem(SLOT_SPEED, 1, false).isEmpty());
    }

    @Test
    void theHarvestSendsSaplingsToTheQueueAndTheRestToTheOutputs() {
        Game game = Game.start();
        calibrated(game, 1);
        feed(game, new ItemStack(ModItems.ARBOR_AXE_ATM.get()), new ItemStack(Items.OAK_SAPLING, 64));
        IItemHandler io = items(game, ITEMS, F);
        io.insertItem(SLOT_FORTUNE, new ItemStack(ModItems.UPGRADE_FORTUNE.get()), false);
        harvest(game);
        // One sapling planted, 4 or 5 back (fortune, ATM axe): the full plot keeps 64, the rest is output.
        ArborControllerBlockEntity be = be(game);
        // Sixty-four were fed and one was planted; the returned saplings first refill plot 0's
        // slot to 64. The remaining 3 or 4 go to the outputs.
        assertEquals(64, slot(be, 1).getCount());
        int spare = count(io, Items.OAK_SAPLING) - 64;
        assertTrue(spare == 3 || spare == 4, "spare " + spare);
        // The harvest gives two logs more than the plain tree shape.
        assertEquals(oakLogs() + 2, count(io, Items.OAK_LOG));
        assertTrue(count(io, Items.OAK_LEAVES) > 0);
        // Sapling slots cannot be extracted through the hatch.
        assertTrue(io.extractItem(1, 1, false).isEmpty());
        for (int s = SLOT_OUTPUT_START; s < SLOT_COUNT; s++) io.extractItem(s, 64, false);
        assertEquals(64, count(io, Items.OAK_SAPLING));

        // Outputs full of stone hold the saw until there is room.
        for (int i = 0; i < 9; i++) game.give(new ItemStack(Items.STONE, 64));
        game.tick(1);
        var menu = game.clientPlayer().containerMenu;
        for (int s = 0; s < 9; s++) {
            int from = 18;
            while (!menu.getSlot(from).getItem().is(Items.STONE)) from++;
            game.clickSlot(from, 0, false);
            game.clickSlot(SLOT_OUTPUT_START + s, 0, false);
        }
        // This waits for the last saw tick. The 20 extra ticks show the saw holding while there is
        // no room.
        for (int t = 0; t < 1000 && be.getProgress() < be.getSawTicks() - 1; t++) game.tick(1);
        game.tick(20);
        assertEquals(PHASE_SAW, be.getPhase());
        assertTrue(shows(game, "Output full"));
        // Moving the stone back to the player frees room, and the held harvest is delivered on the
        // next tick.
        for (int s = 0; s < 9; s++) game.clickSlot(SLOT_OUTPUT_START + s, 0, true);
        game.tick(1);
        assertEquals(oakLogs() + 2, count(io, Items.OAK_LOG));
    }

    @Test
    void theQueueRunsOnFromThePlotAfterTheActiveOne() {
        Game game = Game.start();
        calibrated(game, 3);
        feed(game, new ItemStack(ModItems.ARBOR_AXE.get()), ItemStack.EMPTY);
        // Only plot 2's slot starts with a sapling.
        items(game, ITEMS, F).insertItem(3, new ItemStack(Items.OAK_SAPLING), false);
        ArborControllerBlockEntity be = be(game);
        List<Integer> order = new ArrayList<>();
        for (int cycle = 0; cycle < 3; cycle++) {
            game.tick(1);
            order.add(be.getActivePlot());
            harvest(game);
        }
        // After plot 2, the next active plots wrap round to 0 and then 1, so the search starts at
        // the plot after the active one.
        assertEquals(List.of(2, 0, 1), order);
    }

    @Test
    void speedAndEfficiencyChangeTheTimesAndCosts() {
        Game game = Game.start();
        calibrated(game, 1);
        feed(game, new ItemStack(ModItems.ARBOR_AXE.get()), new ItemStack(Items.OAK_SAPLING, 4));
        IItemHandler io = items(game, ITEMS, F);
        io.insertItem(SLOT_SPEED, new ItemStack(ModItems.UPGRADE_SPEED.get()), false);
        game.tick(1);
        int before = fe(game);
        // With the speed upgrade, the grow phase lasts 106 ticks at 60 FE per tick, so 105 ticks
        // cost 6_300 FE.
        assertEquals(PHASE_GROW, phaseAfter(game, 105));
        assertEquals(105 * 60, before - fe(game));
        assertEquals(PHASE_CHOP, phaseAfter(game, 1));
        // The efficiency upgrade is added mid-chop and takes effect at once, bringing the cost to
        // 30 FE per tick.
        io.insertItem(SLOT_EFFICIENCY, new ItemStack(ModItems.UPGRADE_EFFICIENCY.get()), false);
        before = fe(game);
        game.tick(10);
        assertEquals(10 * 30, before - fe(game));
    }
}
