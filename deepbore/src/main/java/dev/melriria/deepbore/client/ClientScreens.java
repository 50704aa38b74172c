/*
 * Switches the client to the mod's screens and routes calibration state from the network to a
 * calibration screen open at the same block position.
 */
package dev.melriria.deepbore.client;

import dev.melriria.deepbore.network.ModNetworking;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/** Opens and updates the mod's client screens. */
public final class ClientScreens {
    private ClientScreens() {}

    public static void openBlueprint() {
        Minecraft.getInstance().setScreen(new BoreBlueprintScreen());
    }

    public static void openArborBlueprint() {
        Minecraft.getInstance().setScreen(new ArborBlueprintScreen());
    }

    public static void openCalibrate(BlockPos pos) {
        var mc = Minecraft.getInstance();
        // A calibration screen already open at this position is kept, so its current state is not
        // reset.
        if (mc.screen instanceof BoreCalibrateScreen open && open.pos().equals(pos)) {
            return;
        }
        mc.setScreen(new BoreCalibrateScreen(pos));
    }

    /**
     * Applies the state to a matching open screen; otherwise it opens one only for a running
     * calibration and then applies the state to it.
     */
    public static void applyCalibrate(BlockPos pos,
            ModNetworking.CalibrateStatePayload state) {
        var mc = Minecraft.getInstance();
        if (mc.screen instanceof BoreCalibrateScreen screen && screen.pos().equals(pos)) {
            screen.apply(state);
            return;
        }
        // Only a running calibration opens the screen when it is not already open.
        if (state.result() != ModNetworking.RESULT_RUNNING) {
            return;
        }
        openCalibrate(pos);
        // Checks again that the screen now set is the calibration screen for this position before
        // applying the state.
        if (mc.screen instanceof BoreCalibrateScreen opened && opened.pos().equals(pos)) {
            opened.apply(state);
        }
    }
}
