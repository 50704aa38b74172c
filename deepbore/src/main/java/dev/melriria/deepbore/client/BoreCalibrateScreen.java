/*
 * Runs the client side of a timed key-hit calibration for one block position. Presses are mapped
 * to five key slots and sent to the server as hit payloads, while apply overwrites the timer, hit
 * count, prompt, window and result from each state payload. Both input handling and drawing read
 * the fields apply last stored, so a non-running result stops hits from being forwarded and
 * switches the banner and colours. After apply sees a verdict, tick() runs two countdowns down and
 * closes the screen when the close countdown reaches zero.
 */
package dev.melriria.deepbore.client;

import dev.melriria.deepbore.block.entity.BoreControllerBlockEntity;
import dev.melriria.deepbore.network.ModNetworking;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * The bore's calibration pad. Renders the state synced from the server and forwards WASD / arrows / space to the
 * server as hits.
 *
 * <p>Presses are debounced to one packet per held key, because key-repeat would otherwise send a stream of extra
 * inputs.
 */
public class BoreCalibrateScreen extends Screen {
    /** Key slots sent with a hit. */
    public static final int KEY_LEFT = 0;
    /**
     * Each slot value is also an index into held, so every slot must stay below CALIBRATE_KEYS.
     */
    public static final int KEY_RIGHT = 1;
    public static final int KEY_SPACE = 2;
    public static final int KEY_UP = 3;
    public static final int KEY_DOWN = 4;

    /**
     * Colours are ARGB ints as GuiGraphics.fill takes them, with alpha in the top byte.
     */
    private static final int COL_PANEL = 0xF0120A0C;
    private static final int COL_EDGE = 0xFFFF6A1A;
    private static final int COL_CYAN = 0xFF2AD4E0;
    private static final int COL_GOLD = 0xFFFFC040;
    private static final int COL_INK = 0xFFF4F0E8;
    private static final int COL_MUTED = 0xFF8A9098;

    /** Full-scale value of the response window bar. */
    private static final int WINDOW_MAX = 36;

    /**
     * Sent unchanged in every hit payload so the server can tell which controller the input is
     * for.
     */
    private final BlockPos pos;
    /**
     * Set when a slot is pressed and cleared only on release, so a slot sends again only after its
     * key goes up.
     */
    private final boolean[] held = new boolean[BoreControllerBlockEntity.CALIBRATE_KEYS];

    /**
     * Defaults shown until the first state payload arrives: a full timer, no hits, no prompt and a
     * running result.
     */
    private int ticksLeft = BoreControllerBlockEntity.CALIBRATE_TICKS;
    private int hits;
    /**
     * A negative prompt means no key is asked for, which shows the wait label, a dim border and no
     * window bar.
     */
    private int prompt = -1;
    private int window;
    private int result = ModNetworking.RESULT_RUNNING;
    /**
     * Negative means no countdown has started; apply checks this so later snapshots carrying the
     * same verdict do not restart it.
     */
    private int closeTicks = -1;
    private int flashTicks;
    /**
     * Counts ticks since the screen opened; render adds partialTick to it to get a smooth
     * animation clock.
     */
    private int age;

    public BoreCalibrateScreen(BlockPos pos) {
        super(Component.translatable("gui.deepbore.calibrate.title"));
        this.pos = pos;
    }

    public BlockPos pos() {
        return pos;
    }

    /** Reconciles with the synced state snapshot. */
    public void apply(ModNetworking.CalibrateStatePayload state) {
        this.ticksLeft = state.ticksLeft();
        this.hits = state.hits();
        this.prompt = state.prompt();
        this.window = state.window();
        this.result = state.result();
        // At 20 ticks per second the verdict stays up for 36 ticks (1.8 s), and the red flash
        // lasts the first 16 ticks (0.8 s).
        if (this.result != ModNetworking.RESULT_RUNNING && this.closeTicks < 0) {
            // Hold the verdict on screen for a beat, then close.
            this.closeTicks = 36;
            this.flashTicks = 16;
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // The bucking must be survived, not walked away from.
        return false;
    }

    @Override
    public void tick() {
        age++;
        if (closeTicks > 0) {
            closeTicks--;
            // The countdown only decrements while positive, so it hits zero once and
            // setScreen(null) runs only once.
            if (closeTicks == 0 && minecraft != null) {
                minecraft.setScreen(null);
            }
        }
        if (flashTicks > 0) {
            flashTicks--;
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Once a verdict is in, keys fall back to the base Screen handling and no more hits are
        // sent.
        if (result != ModNetworking.RESULT_RUNNING) {
            return super.keyPressed(keyCode, scanCode, modifiers);
        }
        int key = mapKey(keyCode);
        if (key >= 0) {
            // A repeat press of a slot that is still held returns true without sending anything.
            if (!held[key]) {
                held[key] = true; // debounce: one packet per held key, ignoring OS key-repeat
                send(new ModNetworking.CalibrateHitPayload(pos, key));
            }
            return true;
        }
        // Swallow every other key while the calibration runs.
        return true;
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        // Releases are handled even after the verdict, so held always clears when a key goes up.
        int key = mapKey(keyCode);
        if (key >= 0) {
            held[key] = false;
            return true;
        }
        return super.keyReleased(keyCode, scanCode, modifiers);
    }

    private static int mapKey(int keyCode) {
        // Two physical keys share most slots; anything else maps to -1, which both key handlers
        // treat as not theirs.
        return switch (keyCode) {
            case GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_UP -> KEY_UP;
            case GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_DOWN -> KEY_DOWN;
            case GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_LEFT -> KEY_LEFT;
            case GLFW.GLFW_KEY_D, GLFW.GLFW_KEY_RIGHT -> KEY_RIGHT;
            case GLFW.GLFW_KEY_SPACE -> KEY_SPACE;
            default -> -1;
        };
    }

    private static void send(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    @Override
    protected void renderBlurredBackground(float partialTick) {
        // No vanilla blur behind this screen.
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // A full-screen translucent fill replaces the default background.
        g.fill(0, 0, this.width, this.height, 0xD0060204);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);

        int pw = 400;
        int ph = 292;
        // Integer division centres the panel; on a window smaller than 400 by 292, x0 or y0 goes
        // negative and the panel runs off the edges.
        int x0 = (this.width - pw) / 2;
        int y0 = (this.height - ph) / 2;
        // Since sin stays in [-1, 1], pulse swings between 0.10 and 1.00, repeating about every
        // 22.4 ticks (2π / 0.28).
        float pulse = 0.55f + 0.45f * Mth.sin((age + partialTick) * 0.28f);
        // The accent colour, the banner and the fail flash all key off the three result values.
        int accent = result == ModNetworking.RESULT_FAIL ? 0xFFFF3030
                : (result == ModNetworking.RESULT_SUCCESS ? 0xFF6BCB6B : COL_EDGE);

        fill(g, x0 - 6, y0 - 6, x0 + pw + 6, y0 + ph + 6, 0xE0000000);
        drawHazardBar(g, x0 - 6, y0 - 14, pw + 12, 8, accent);
        drawHazardBar(g, x0 - 6, y0 + ph + 6, pw + 12, 8, accent);

        fill(g, x0, y0, x0 + pw, y0 + ph, COL_PANEL);
        frame(g, x0, y0, pw, ph, accent);
        drawCorners(g, x0, y0, pw, ph, COL_CYAN);

        // Faint scanline sweep so the panel reads as alive rather than printed.
        int scanY = y0 + 8 + (int) ((age + partialTick) * 1.6f) % Math.max(1, ph - 16);
        // The modulo applies only to the cast offset, so the line sweeps 276 rows below y0 + 8 and
        // wraps after about 172 ticks; Math.max keeps the modulus above zero.
        fill(g, x0 + 6, scanY, x0 + pw - 6, scanY + 1, 0x222AD4E0);

        // Header.
        glowText(g, Component.translatable("gui.deepbore.calibrate.title"), this.width / 2, y0 + 16, accent);
        g.drawCenteredString(this.font, Component.translatable("gui.deepbore.calibrate.hint"), this.width / 2, y0 + 36, 0xFFC8D0D4);

        // Status band: time and hit count.
        fill(g, x0 + 28, y0 + 52, x0 + pw - 28, y0 + 53, 0x66302A2A);
        // Negative tick counts clamp to zero; for example, 90 ticks left gives 4.5 s, which is at
        // most 5 and turns the timer red.
        float seconds = Math.max(0, ticksLeft) / 20f;
        int timerColor = seconds <= 5f ? 0xFFFF4040 : COL_INK;
        g.drawString(this.font, Component.translatable("gui.deepbore.calibrate.time", String.format("%.1f", seconds)),
                x0 + 36, y0 + 62, timerColor, false);
        String hitLabel = Component.translatable("gui.deepbore.calibrate.hits", hits, BoreControllerBlockEntity.CALIBRATE_HITS).getString();
        // Subtracting the rendered width right-aligns the label, so its right edge sits 36 px
        // inside the panel.
        g.drawString(this.font, hitLabel, x0 + pw - 36 - this.font.width(hitLabel), y0 + 62, COL_CYAN, false);

        drawHits(g, this.width / 2, y0 + 82);

        // The prompt: the key to hit, in a pulsing box.
        drawPrompt(g, this.width / 2, y0 + 164, accent, pulse);

        // Response window bar.
        g.drawCenteredString(this.font, Component.translatable("gui.deepbore.calibrate.window"), this.width / 2, y0 + 214, COL_MUTED);
        drawWindow(g, this.width / 2, y0 + 228, accent);

        g.drawCenteredString(this.font, Component.translatable("gui.deepbore.calibrate.keys"), this.width / 2, y0 + 248, COL_MUTED);

        // Verdict banner, held for a beat before the screen closes.
        if (result == ModNetworking.RESULT_SUCCESS) {
            glowText(g, Component.translatable("gui.deepbore.calibrate.success"), this.width / 2, y0 + 268, 0xFF6BCB6B);
        } else if (result == ModNetworking.RESULT_FAIL) {
            glowText(g, Component.translatable("gui.deepbore.calibrate.fail"), this.width / 2, y0 + 268, 0xFFFF4040);
        }
    }

    private void glowText(GuiGraphics g, Component text, int x, int y, int color) {
        g.drawCenteredString(this.font, text, x + 1, y + 1, 0x80000000);
        g.drawCenteredString(this.font, text, x, y, color);
    }

    /** Eight pips for the eight landed hits; filled ones glow. */
    private void drawHits(GuiGraphics g, int cx, int y) {
        // The count matches the target passed to the hits label. Hit values above it light all the
        // pips.
        int total = BoreControllerBlockEntity.CALIBRATE_HITS;
        int slot = 22;
        int gap = 8;
        // Pip row width is slots plus the gaps between them; with 8 targets that is 8 × 22 + 7 × 8
        // = 232 px, centred on cx.
        int w = total * slot + (total - 1) * gap;
        int x0 = cx - w / 2;
        for (int i = 0; i < total; i++) {
            int x = x0 + i * (slot + gap);
            // Pip i lights when i is below hits, so 3 hits light pips 0 to 2.
            boolean lit = i < hits;
            frame(g, x, y, slot, slot, lit ? COL_CYAN : 0xFF3A4A4E);
            fill(g, x + 3, y + 3, x + slot - 3, y + slot - 3, lit ? 0xFF1E8A3A : 0xFF12161C);
            if (lit) {
                g.drawCenteredString(this.font, "\u25CF", x + slot / 2, y + 7, COL_CYAN);
            }
        }
    }

    private void drawPrompt(GuiGraphics g, int cx, int cy, int accent, float pulse) {
        int bw = 280;
        int bh = 64;
        int x0 = cx - bw / 2;
        int y0 = cy - bh / 2;
        // A failed run flashes the box red.
        boolean failFlash = flashTicks > 0 && result == ModNetworking.RESULT_FAIL;
        int glow = failFlash ? 0xFF6A1010 : 0xF0080406;
        // While a key is prompted, the border blends the accent toward white by pulse × 0.35, from
        // about 3.5% up to 35%.
        int border = prompt >= 0 ? mix(accent, 0xFFFFFFFF, pulse * 0.35f) : 0xFF4A3030;

        fill(g, x0 - 2, y0 - 2, x0 + bw + 2, y0 + bh + 2, border);
        fill(g, x0, y0, x0 + bw, y0 + bh, glow);
        frame(g, x0 + 5, y0 + 5, bw - 10, bh - 10, COL_CYAN);

        Component label = prompt < 0
                ? Component.translatable("gui.deepbore.calibrate.wait")
                : Component.translatable(switch (prompt) {
                    case KEY_UP -> "gui.deepbore.calibrate.key.up";
                    case KEY_DOWN -> "gui.deepbore.calibrate.key.down";
                    case KEY_LEFT -> "gui.deepbore.calibrate.key.left";
                    case KEY_RIGHT -> "gui.deepbore.calibrate.key.right";
                    // The default branch covers KEY_SPACE and any other nonnegative prompt value.
                    default -> "gui.deepbore.calibrate.key.space";
                });
        glowText(g, label, cx, cy - 4, prompt < 0 ? COL_MUTED : COL_INK);
    }

    /** Draws the remaining response window as a bar from the left, scaled against {@link #WINDOW_MAX}. */
    private void drawWindow(GuiGraphics g, int cx, int y, int accent) {
        int w = 280;
        int x0 = cx - w / 2;
        fill(g, x0, y, x0 + w, y + 12, 0xFF12161C);
        frame(g, x0, y, w, 12, 0xFF2A2020);
        if (prompt >= 0 && window > 0) {
            // Bar length scales linearly: a window of 18 gives 280 × 18 / 36 = 140 px, and the 6
            // px floor keeps a window of 1 visible.
            int inner = Math.max(6, (w * window) / WINDOW_MAX);
            fill(g, x0 + 1, y + 1, x0 + inner - 1, y + 11, accent);
            // A 3 px gold strip over the top of the accent fill.
            fill(g, x0 + 1, y + 1, x0 + inner - 1, y + 4, COL_GOLD);
        }
    }

    private void drawHazardBar(GuiGraphics g, int x, int y, int w, int h, int accent) {
        fill(g, x, y, x + w, y + h, 0xFF1A0A00);
        int stripe = 14;
        // Two extra stripes cover the width even after the leftward shift of up to 13 px; the
        // shift grows by one pixel every two ticks, which scrolls the stripes.
        for (int i = 0; i < w / stripe + 2; i++) {
            int sx = x + i * stripe - ((age / 2) % stripe);
            // Only the right end is clipped to the bar; a stripe can start left of x.
            fill(g, sx, y, Math.min(sx + 7, x + w), y + h, accent);
        }
    }

    /**
     * Draws a 10 px L-bracket, 2 px thick, into each corner of the rectangle.
     */
    private void drawCorners(GuiGraphics g, int x, int y, int w, int h, int color) {
        int s = 10;
        fill(g, x, y, x + s, y + 2, color);
        fill(g, x, y, x + 2, y + s, color);
        fill(g, x + w - s, y, x + w, y + 2, color);
        fill(g, x + w - 2, y, x + w, y + s, color);
        fill(g, x, y + h - 2, x + s, y + h, color);
        fill(g, x, y + h - s, x + 2, y + h, color);
        fill(g, x + w - s, y + h - 2, x + w, y + h, color);
        fill(g, x + w - 2, y + h - s, x + w, y + h, color);
    }

    /**
     * The 2 px border is drawn inside the rectangle, so its outer size stays w by h.
     */
    private static void frame(GuiGraphics g, int x, int y, int w, int h, int color) {
        fill(g, x, y, x + w, y + 2, color);
        fill(g, x, y + h - 2, x + w, y + h, color);
        fill(g, x, y, x + 2, y + h, color);
        fill(g, x + w - 2, y, x + w, y + h, color);
    }

    private static void fill(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        g.fill(x0, y0, x1, y1, color);
    }

    /**
     * Blends each RGB channel linearly and truncates; alpha is dropped and forced opaque. For
     * example, black and white at t = 0.5 give 127 per channel, 0xFF7F7F7F.
     */
    private static int mix(int a, int b, float t) {
        t = Mth.clamp(t, 0f, 1f);
        int ar = (a >> 16) & 0xFF;
        int ag = (a >> 8) & 0xFF;
        int ab = a & 0xFF;
        int br = (b >> 16) & 0xFF;
        int bg = (b >> 8) & 0xFF;
        int bb = b & 0xFF;
        int r = (int) (ar + (br - ar) * t);
        int gr = (int) (ag + (bg - ag) * t);
        int bl = (int) (ab + (bb - ab) * t);
        return 0xFF000000 | (r << 16) | (gr << 8) | bl;
    }
}
