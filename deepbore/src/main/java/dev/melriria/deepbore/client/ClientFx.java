package dev.melriria.deepbore.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;

/** Per-tick budget for burst particle effects. */
final class ClientFx {
    /** Burst particle effects allowed per game tick. */
    private static final int MAX_PER_TICK = 4;

    private static long tick;
    private static int used;

    private ClientFx() {}

    /**
     * Returns true at most MAX_PER_TICK times per game tick; each true call spends one from the
     * budget.
     */
    static boolean allow(Level level) {
        // No effects without a level or while the game is paused.
        if (level == null || Minecraft.getInstance().isPaused()) {
            return false;
        }
        long now = level.getGameTime();
        // Budget resets when game time moves on; the counter is shared by every caller.
        if (now != tick) {
            tick = now;
            used = 0;
        }
        if (used >= MAX_PER_TICK) {
            return false;
        }
        used++;
        return true;
    }
}
