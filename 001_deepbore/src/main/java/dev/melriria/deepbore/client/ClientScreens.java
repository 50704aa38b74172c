package dev.melriria.deepbore.client;

import dev.melriria.deepbore.network.ModNetworking;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/**
 * Client-only screen openers, kept separate so the screen classes are only
 * loaded when one of these methods actually runs on the client.
 */
public final class ClientScreens {

    private ClientScreens() {}

    /** Opens the build blueprint screen. */
    public static void openBlueprint() {
        Minecraft.getInstance().setScreen(new BoreBlueprintScreen());
    }

    /** Calibrate screen: reuse an open one for the same pos, else open a new one. */
    public static void openCalibrate(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        // This check prevents reopening, which would rebuild the screen and reset its state while
        // the user is on it.
        if (mc.screen instanceof BoreCalibrateScreen open && open.pos().equals(pos)) return;
        mc.setScreen(new BoreCalibrateScreen(pos));
    }

    /** An open calibrate screen for the pos applies the state; otherwise a
     *  successful result (0) opens the screen and applies the state to it. */
    public static void applyCalibrate(BlockPos pos,
                                      ModNetworking.CalibrateStatePayload state) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof BoreCalibrateScreen screen && screen.pos().equals(pos)) {
            screen.apply(state);
            return;
        }
        // A nonzero result only updates a screen that is already open; it never opens one.
        if (state.result() != 0) return;
        openCalibrate(pos);
        // The check is repeated because setScreen may not leave this screen in place, for example
        // if the new screen is replaced during its opening.
        if (mc.screen instanceof BoreCalibrateScreen opened && opened.pos().equals(pos)) {
            opened.apply(state);
        }
    }
}
