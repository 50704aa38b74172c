package dev.melriria.deepbore;

import dev.melriria.deepbore.arbor.ArborLayout;
import dev.melriria.deepbore.block.ModBlocks;
import dev.melriria.deepbore.block.entity.BoreControllerBlockEntity;
import dev.melriria.deepbore.menu.BoreControllerScreen;
import dev.melriria.deepbore.network.ModNetworking;

import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.lwjgl.glfw.GLFW;

import standin.Game;

/** Builds and calibrates the machines the way a player does, for tests of what comes after. */
public final class Rigs {
    /**
     * A prompt value is used as an index into this array, so the order of these keys must match
     * the order of the screen's prompts. A prompt of 5 or more would throw here.
     */
    private static final int[] KEYS = {GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_SPACE, GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_DOWN};
    /**
     * This is written by the hook that calibrate installs. It is static, so calibrate clears it
     * before each run to avoid reading a stale state.
     */
    private static ModNetworking.CalibrateStatePayload lastState;

    private Rigs() {
    }

    /** Places a bore controller at c and its 34 parts: casing ring, frame shaft, tower and corners. */
    public static void buildBore(Game game, BlockPos c) {
        game.place(c, ModBlocks.BORE_CONTROLLER_ITEM.get());
        // This places the 5x5 ring at the controller's level minus its centre, which is 24
        // casings.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (dx != 0 || dz != 0) game.place(c.offset(dx, 0, dz), ModBlocks.BORE_CASING_ITEM.get());
            }
        }
        Item frame = ModBlocks.BORE_FRAME_ITEM.get();
        // Three frames below and three above the controller give 6 frames. With the 4 corners that
        // follow, the total is 24 + 6 + 4 = 34 parts.
        for (int dy = 1; dy <= 3; dy++) {
            game.place(c.below(dy), frame);
            game.place(c.above(dy), frame);
        }
        // The corner posts sit one block above the outer corners of the casing ring.
        for (int[] corner : new int[][] {{-2, -2}, {-2, 2}, {2, -2}, {2, 2}}) {
            game.place(c.offset(corner[0], 1, corner[1]), frame);
        }
    }

    /** Places an arbor controller at c facing the given way, its hatches, bed, posts and plots. */
    public static void buildArbor(Game game, BlockPos c, Direction facing, int plots) {
        // The controller is placed facing the player, so turning the player the opposite way
        // leaves the controller's FACING equal to facing. Test a1 checks this.
        game.face(facing.getOpposite());
        game.place(c, ModBlocks.ARBOR_CONTROLLER_ITEM.get());
        game.place(ArborLayout.hatchLeft(c, facing), ModBlocks.ARBOR_ENERGY_HATCH_ITEM.get());
        game.place(ArborLayout.hatchRight(c, facing), ModBlocks.ARBOR_ITEM_HATCH_ITEM.get());
        for (BlockPos p : ArborLayout.machineBed(c, facing)) game.place(p, ModBlocks.ARBOR_CASING_ITEM.get());
        for (BlockPos p : ArborLayout.framePosts(c, facing)) game.place(p, ModBlocks.ARBOR_FRAME_ITEM.get());
        // Plots are placed from 0 without gaps, because the controller counts plots only up to the
        // first gap.
        for (int plot = 0; plot < plots; plot++) {
            for (BlockPos p : ArborLayout.plotCells(c, facing, plot)) game.place(p, ModBlocks.ARBOR_PLOT_ITEM.get());
        }
    }

    /**
     * Uses the formed machine at c with an empty hand and plays the calibration on its screen:
     * each prompt the screen shows is answered with its key. Returns the last state received.
     */
    public static ModNetworking.CalibrateStatePayload calibrate(Game game, BlockPos c) {
        // This wraps the client hook to record every state and still pass it to the screen. The
        // finally block puts the original hook back even when the run throws.
        BiConsumer<BlockPos, ModNetworking.CalibrateStatePayload> screenHook = ModNetworking.clientApplyCalibrate;
        ModNetworking.clientApplyCalibrate = (pos, state) -> {
            lastState = state;
            screenHook.accept(pos, state);
        };
        try {
            lastState = null;
            game.hold(net.minecraft.world.item.ItemStack.EMPTY);
            game.use(c);
            // The run is capped at 600 ticks. The loop stops at the first state whose result is no
            // longer RUNNING.
            for (int t = 0; t < 600 && (lastState == null || lastState.result() == ModNetworking.RESULT_RUNNING); t++) {
                game.tick(1);
                // A negative prompt means there is nothing to answer yet. Pressing a key then
                // would fail the calibration, as test a2 shows.
                if (lastState != null && lastState.prompt() >= 0 && lastState.result() == ModNetworking.RESULT_RUNNING) {
                    int key = KEYS[lastState.prompt()];
                    game.pressKey(key);
                    game.releaseKey(key);
                    // The extra tick lets the key reach the server before the next state is
                    // checked, so each answered prompt uses two ticks.
                    game.tick(1);
                }
            }
            // This is null if no state ever arrived, and still RUNNING if 600 ticks ran out.
            return lastState;
        } finally {
            ModNetworking.clientApplyCalibrate = screenHook;
        }
    }

    /** Builds and calibrates a bore at c, feeds it energy through a casing, opens it and shift-clicks the items in. */
    public static BoreControllerBlockEntity bore(Game game, BlockPos c, int energy, ItemStack... items) {
        buildBore(game, c);
        // One tick lets the structure form before the controller is used.
        game.tick(1);
        calibrate(game, c);
        // The corner casing at (2, 0, 2) takes energy from above. Any amount it does not accept is
        // not reported.
        game.level().getCapability(Capabilities.EnergyStorage.BLOCK, c.offset(2, 0, 2), Direction.UP).receiveEnergy(energy, false);
        game.hold(ItemStack.EMPTY);
        // Once calibrated, using the controller with an empty hand opens its menu instead of the
        // calibration screen.
        game.use(c);
        shiftIn(game, items);
        return (BoreControllerBlockEntity) game.level().getBlockEntity(c);
    }

    /** Gives the items, then shift-clicks every filled player slot of the open menu. */
    public static void shiftIn(Game game, ItemStack... items) {
        for (ItemStack item : items) game.give(item);
        // This tick lets the given items reach the client's copy of the menu before its slots are
        // read.
        game.tick(1);
        AbstractContainerMenu menu = game.clientPlayer().containerMenu;
        // Slots 0 to 17 belong to the machine, and the player's slots start at 18.
        for (int i = 18; i < menu.slots.size(); i++) {
            if (menu.getSlot(i).hasItem()) game.clickSlot(i, 0, true);
        }
    }

    /** Clicks the open bore screen's redstone-mode button, or else its power button. */
    public static void press(Game game, boolean redstone) {
        // The cast throws if any other screen is open.
        BoreControllerScreen screen = (BoreControllerScreen) game.minecraft().screen;
        // The +8 aims at the centre of a 16-pixel button. Both buttons share the RS_Y row.
        game.clickScreen(screen.getGuiLeft() + (redstone ? BoreControllerScreen.RS_X : BoreControllerScreen.PWR_X) + 8,
                screen.getGuiTop() + BoreControllerScreen.RS_Y + 8, 0);
    }

    /** Ticks until done holds; returns the ticks taken, failing after max. */
    public static int tickUntil(Game game, BooleanSupplier done, int max) {
        int ticks = 0;
        // done is checked before every tick. The method returns 0 if done already holds, and fails
        // only after max ticks have run.
        for (; !done.getAsBoolean(); ticks++) {
            if (ticks == max) throw new AssertionError("Not reached in " + max + " ticks");
            game.tick(1);
        }
        return ticks;
    }
}
