/*
 * Draws the arbor controller's container screen from the menu's synced values, which are read
 * again every frame; the screen keeps no state of its own. renderBackground dims the world and
 * calls renderBg, which draws the textured panel, the strip below it, the process line with its
 * sliding log, the energy bar, the plot shading and the power toggle. render then adds the status
 * line and the hover tooltips on top of that. A click on the power square only sends BTN_TOGGLE to
 * the server, so the I/O glyph changes only after the menu's enabled flag syncs back.
 */
package dev.melriria.deepbore.menu;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.melriria.deepbore.block.entity.ArborControllerBlockEntity;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

/**
 * Arbor Controller UI. The texture gives the panel; the energy bar, the process
 * line, the plot states and the power toggle are drawn in code on top of it.
 */
public class ArborControllerScreen extends AbstractContainerScreen<ArborControllerMenu> {
    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath(
            "deepbore", "textures/gui/arbor_controller.png");

    /**
     * Taken from the menu so that the drawn panel and the slot positions set up by the menu share
     * one size.
     */
    private static final int W = ArborControllerMenu.IMAGE_W;
    private static final int H = ArborControllerMenu.IMAGE_H;

    /**
     * Opaque ARGB colours; ON and OFF are shared by the power glyph, the lit stage label and the
     * status line.
     */
    private static final int INK = 0xFFF0E0C4;
    private static final int COPPER = 0xFFE8C36A;
    private static final int ON = 0xFF6BCB6B;
    private static final int OFF = 0xFFE05050;
    private static final int WARN = 0xFFE0B040;

    /** Process line (Grow → Fell → Saw → Output). */
    public static final int LINE_X = 14;
    public static final int LINE_Y = 22;
    public static final int LINE_W = 186;
    public static final int LINE_H = 78;

    /** Power button. */
    public static final int PWR_X = 204;
    public static final int PWR_Y = 22;

    /** Energy bar. */
    public static final int FE_X = 222;
    public static final int FE_Y = 22;
    public static final int FE_W = 18;
    public static final int FE_H = 88;

    /**
     * The size is set here, before the screen is initialised, because AbstractContainerScreen
     * centres the panel (leftPos/topPos) from imageWidth and imageHeight. The label coordinates
     * are relative to the panel.
     */
    public ArborControllerScreen(ArborControllerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = W;
        this.imageHeight = H;
        this.titleLabelX = 14;
        this.titleLabelY = 8;
        this.inventoryLabelX = ArborControllerMenu.INV_LEFT;
        this.inventoryLabelY = 159;
    }

    // Skip the vanilla blurred background.
    @Override
    protected void renderBlurredBackground(float partialTick) {
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A translucent dark wash over the whole window takes the place of the blur; renderBg is
        // called here so the panel sits under the slots and items drawn later.
        graphics.fill(0, 0, this.width, this.height, 0xB0100800);
        this.renderBg(graphics, partialTick, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Blending is turned off and the shader colour reset so the texture is drawn opaque and
        // untinted, whatever state earlier fills left behind.
        RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        // The texture only covers the top 256px of the panel.
        graphics.blit(TEX, leftPos, topPos, 0, 0, W, ArborControllerMenu.TEX_H);

        // Close off the band below the texture with a solid strip and an edge line.
        int extra = Math.max(0, H - ArborControllerMenu.TEX_H);
        // When H does not exceed TEX_H the strip is skipped. The strip starts 6 px above the
        // texture's bottom so it overlaps that edge, is inset 6 px at the sides, and its last 3 px
        // form the copper edge line.
        if (extra > 0) {
            int y0 = topPos + ArborControllerMenu.TEX_H - 6;
            int y1 = topPos + H - 3;
            graphics.fill(leftPos + 6, y0, leftPos + W - 6, y1, 0xFF24160C);
            graphics.fill(leftPos + 6, y1 - 3, leftPos + W - 6, y1, 0xFFC4843A);
        }

        renderProcessLine(graphics);

        // Energy fill.
        int cap = Math.max(1, menu.getCapacity());
        // The inner bar is 86 px tall, which is FE_H minus a 1 px frame gap at top and bottom.
        // Capacity is floored at 1 to avoid dividing by zero, and long math keeps 86 × energy from
        // overflowing. For example, 50,000 of 100,000 gives 43 px. Energy above capacity is capped
        // at 86 px, and zero or negative energy draws nothing.
        int fill = (int) (86L * menu.getEnergy() / cap);
        fill = Math.min(86, fill);
        if (fill > 0) {
            // The fill grows upward from the bar's inner bottom edge.
            graphics.fill(leftPos + FE_X + 2, topPos + FE_Y + FE_H - 2 - fill,
                    leftPos + FE_X + FE_W - 2, topPos + FE_Y + FE_H - 2, 0xFF3CB878);
        }

        // Plot slots: unused plots are dimmed, the active plot gets a frame.
        int plots = menu.getPlots();
        int active = menu.getActivePlot();
        int phase = menu.getPhase();
        // Slots sit 18 px apart, as in the menu. Plots at index plots and beyond are shaded. The
        // active plot is framed only while the phase is not idle, using a 2 px copper border with
        // a dark inner face. All of this is drawn before the items, so the items stay visible on
        // top.
        for (int i = 0; i < ArborControllerBlockEntity.SAPLING_SLOTS; i++) {
            int px = leftPos + ArborControllerMenu.SAP_X + i * 18;
            int py = topPos + ArborControllerMenu.SAP_Y;
            if (i >= plots) {
                graphics.fill(px, py, px + 16, py + 16, 0xAA2A2018);
            } else if (i == active && phase != ArborControllerBlockEntity.PHASE_IDLE) {
                graphics.fill(px - 2, py - 2, px + 18, py + 18, COPPER);
                graphics.fill(px - 1, py - 1, px + 17, py + 17, 0xFF140A04);
            }
        }

        // Power toggle, drawn flat: coloured square + the glyph.
        boolean on = menu.isEnabled();
        // A 14×14 square inset by 1 px inside the 16×16 area that render and mouseClicked test for
        // hover and clicks.
        graphics.fill(leftPos + PWR_X + 1, topPos + PWR_Y + 1,
                leftPos + PWR_X + 15, topPos + PWR_Y + 15,
                on ? 0xFF1E6A2E : 0xFF6A1E1E);
        graphics.drawString(this.font, on ? "I" : "O",
                leftPos + PWR_X + (on ? 6 : 5), topPos + PWR_Y + 4,
                on ? ON : OFF, false);
    }

    private void renderProcessLine(GuiGraphics graphics) {
        // A value of -1 never matches a cell index, so no cell is lit.
        int stage = lineStage(); // -1 idle, 0..3
        String[] keys = {
                "gui.deepbore.arbor_controller.stage.grow",
                "gui.deepbore.arbor_controller.stage.fell",
                "gui.deepbore.arbor_controller.stage.saw",
                "gui.deepbore.arbor_controller.stage.out" };
        for (int i = 0; i < 4; i++) {
            // Cells are 46 px apart and 40 px wide. For i = 3, the cell starts at LINE_X+8+138 =
            // 160 px into the panel and ends at 200, which is LINE_X+LINE_W. Labels are centred on
            // cx+20.
            int cx = leftPos + LINE_X + 8 + i * 46;
            int cy = topPos + LINE_Y + 6;
            if (i == stage) {
                graphics.fill(cx, cy, cx + 40, cy + 32, 0x553CB878);
            }
            Component label = Component.translatable(keys[i]);
            graphics.drawString(this.font, label,
                    cx + 20 - this.font.width(label) / 2, cy + 21,
                    i == stage ? ON : COPPER, false);
        }
        // The log slides right along the track.
        float along = lineFill();
        int trackX = leftPos + LINE_X + 8;
        int trackW = LINE_W - 20;
        // trackW is 186-20 = 166, and the 18 px log travels over 148 px of it. At along = 0.5 the
        // log starts round(74) px from trackX, and at 1.0 it ends flush with the track.
        int logx = trackX + Math.round((trackW - 18) * along);
        int logy = topPos + LINE_Y + 48;
        // Idle gives along = 0, so the log is hidden. A non-idle phase outside Grow/Fell/Saw still
        // shows the log, resting at the left end.
        if (menu.getPhase() != ArborControllerBlockEntity.PHASE_IDLE || along > 0.02f) {
            graphics.fill(logx, logy, logx + 18, logy + 8, 0xFF8B5A2B);
            graphics.fill(logx + 2, logy + 1, logx + 16, logy + 7, 0xFFC48A4A);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // These coordinates are panel-relative, since AbstractContainerScreen translates to
        // leftPos/topPos before calling renderLabels. Each group caption sits 10 px above its
        // slots.
        graphics.drawString(this.font, this.title, titleLabelX, titleLabelY, INK, false);
        graphics.drawString(this.font, this.playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFFE8D4A8, false);
        graphics.drawString(this.font, Component.translatable("gui.deepbore.arbor_controller.axe"), ArborControllerMenu.AXE_X, ArborControllerMenu.AXE_Y - 10, COPPER, false);
        graphics.drawString(this.font, Component.translatable("gui.deepbore.arbor_controller.saplings"), ArborControllerMenu.SAP_X, ArborControllerMenu.SAP_Y - 10, COPPER, false);
        graphics.drawString(this.font, Component.translatable("gui.deepbore.arbor_controller.upgrades"), ArborControllerMenu.SPEED_X, ArborControllerMenu.SPEED_Y - 10, COPPER, false);
        graphics.drawString(this.font, Component.translatable("gui.deepbore.arbor_controller.output"), ArborControllerMenu.OUT_X, ArborControllerMenu.OUT_Y - 10, COPPER, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Everything drawn after super.render, meaning the status line and the tooltips, appears
        // above the slots and items.
        super.render(graphics, mouseX, mouseY, partialTick);

        int sc = statusColor();
        int sx = leftPos + LINE_X + 4;
        int sy = topPos + LINE_Y + 66;
        graphics.drawString(this.font, statusText(), sx, sy, sc, false);

        // Empty-slot hints.
        tipIfEmpty(graphics, mouseX, mouseY, ArborControllerBlockEntity.SLOT_AXE, ArborControllerMenu.AXE_X, ArborControllerMenu.AXE_Y, "gui.deepbore.arbor_controller.slot.axe");
        // Sapling hints use the same 18 px spacing as the plot shading in renderBg.
        for (int i = 0; i < ArborControllerBlockEntity.SAPLING_SLOTS; i++) {
            tipIfEmpty(graphics, mouseX, mouseY, ArborControllerBlockEntity.SLOT_SAPLING_START + i, ArborControllerMenu.SAP_X + i * 18, ArborControllerMenu.SAP_Y, "gui.deepbore.arbor_controller.slot.sapling");
        }
        tipIfEmpty(graphics, mouseX, mouseY, ArborControllerBlockEntity.SLOT_SPEED, ArborControllerMenu.SPEED_X, ArborControllerMenu.SPEED_Y, "gui.deepbore.arbor_controller.slot.speed");
        // The fortune and efficiency hints assume those slots sit 18 and 36 px to the right of the
        // speed slot.
        tipIfEmpty(graphics, mouseX, mouseY, ArborControllerBlockEntity.SLOT_FORTUNE, ArborControllerMenu.SPEED_X + 18, ArborControllerMenu.SPEED_Y, "gui.deepbore.arbor_controller.slot.fortune");
        tipIfEmpty(graphics, mouseX, mouseY, ArborControllerBlockEntity.SLOT_EFFICIENCY, ArborControllerMenu.SPEED_X + 36, ArborControllerMenu.SPEED_Y, "gui.deepbore.arbor_controller.slot.efficiency");

        // Uses the same 16×16 box as mouseClicked, so the tooltip and the click area match.
        if (hit(mouseX, mouseY, leftPos + PWR_X, topPos + PWR_Y, 16, 16)) {
            graphics.renderTooltip(this.font, menu.isEnabled()
                    ? Component.translatable("gui.deepbore.arbor_controller.power.on")
                    : Component.translatable("gui.deepbore.arbor_controller.power.off"), mouseX, mouseY);
        }
        // Shows the raw synced energy and capacity, without the 86 px cap or the capacity floor
        // applied to the bar.
        if (hit(mouseX, mouseY, leftPos + FE_X, topPos + FE_Y, FE_W, FE_H)) {
            graphics.renderTooltip(this.font, Component.translatable(
                    "gui.deepbore.arbor_controller.energy_hover", menu.getEnergy(), menu.getCapacity()), mouseX, mouseY);
        }
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The toggle button id is sent to the server; the click is consumed even if the game mode
        // is missing.
        if (hit(mouseX, mouseY, leftPos + PWR_X, topPos + PWR_Y, 16, 16)) {
            if (minecraft != null && minecraft.gameMode != null) {
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, ArborControllerMenu.BTN_TOGGLE);
            }
            // Returning true stops the base class from also handling this click as a slot or
            // outside click.
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** -1 idle, otherwise the 0..3 stage cell the process line is on. */
    private int lineStage() {
        // Grow, Fell and Saw map to cells 0 to 2.
        return switch (menu.getPhase()) {
            case ArborControllerBlockEntity.PHASE_GROW -> 0;
            case ArborControllerBlockEntity.PHASE_CHOP -> 1;
            case ArborControllerBlockEntity.PHASE_SAW -> 2;
            // Output full parks the line on the Output cell; any other non-working phase means no
            // cell is lit.
            default -> menu.getStatus() == ArborControllerBlockEntity.STATUS_OUTPUT_FULL ? 3 : -1;
        };
    }

    /** 0..1 progress inside the current stage. */
    private float lineLocal() {
        // Phase-specific progress maxima: the chop time for Fell, the saw time for Saw, and the
        // grow time for Grow and every other phase.
        int max = switch (menu.getPhase()) {
            case ArborControllerBlockEntity.PHASE_CHOP -> ArborControllerBlockEntity.CHOP_TICKS;
            case ArborControllerBlockEntity.PHASE_SAW -> ArborControllerBlockEntity.SAW_TICKS;
            default -> ArborControllerBlockEntity.GROW_TICKS;
        };
        // Progress is divided by the phase maximum, floored at 1, and clamped to 0..1. Halfway
        // through that maximum gives 0.5, and progress past it stays at 1.
        return Mth.clamp((float) menu.getProgress() / Math.max(1, max), 0f, 1f);
    }

    /** 0..1 across the whole line: Grow 0–0.22, Fell 0.22–0.5, Saw 0.5–1. */
    private float lineFill() {
        // Each phase maps its local progress onto its own band. For example, Fell at 0.5 gives
        // 0.22 + 0.14 = 0.36. Every other phase, including the output-full park, puts the log back
        // at 0.
        return switch (menu.getPhase()) {
            case ArborControllerBlockEntity.PHASE_GROW -> lineLocal() * 0.22f;
            case ArborControllerBlockEntity.PHASE_CHOP -> 0.22f + lineLocal() * 0.28f;
            case ArborControllerBlockEntity.PHASE_SAW -> 0.5f + lineLocal() * 0.5f;
            default -> 0f;
        };
    }

    private void tipIfEmpty(GuiGraphics graphics, int mouseX, int mouseY, int slot, int x, int y, String key) {
        // isHovering takes panel-relative x/y and adds leftPos/topPos itself, unlike hit, which
        // takes absolute coordinates. Hints appear only while the block entity's slot is empty.
        if (!menu.beSlot(slot).hasItem() && isHovering(x, y, 16, 16, mouseX, mouseY)) {
            graphics.renderTooltip(this.font, Component.translatable(key), mouseX, mouseY);
        }
    }

    private Component statusText() {
        // Any status code not listed falls back to the invalid key, so an unknown value still
        // shows text.
        String key = switch (menu.getStatus()) {
            case ArborControllerBlockEntity.STATUS_NO_AXE -> "gui.deepbore.arbor_controller.status.no_axe";
            case ArborControllerBlockEntity.STATUS_NO_POWER -> "gui.deepbore.arbor_controller.status.no_power";
            case ArborControllerBlockEntity.STATUS_NO_SAPLING -> "gui.deepbore.arbor_controller.status.no_sapling";
            case ArborControllerBlockEntity.STATUS_IDLE -> "gui.deepbore.arbor_controller.status.idle";
            case ArborControllerBlockEntity.STATUS_GROWING -> "gui.deepbore.arbor_controller.status.growing";
            case ArborControllerBlockEntity.STATUS_CHOPPING -> "gui.deepbore.arbor_controller.status.chopping";
            case ArborControllerBlockEntity.STATUS_DISABLED -> "gui.deepbore.arbor_controller.status.disabled";
            case ArborControllerBlockEntity.STATUS_OUTPUT_FULL -> "gui.deepbore.arbor_controller.status.output_full";
            case ArborControllerBlockEntity.STATUS_NEED_CALIBRATE -> "gui.deepbore.arbor_controller.status.need_calibrate";
            case ArborControllerBlockEntity.STATUS_SAWING -> "gui.deepbore.arbor_controller.status.sawing";
            default -> "gui.deepbore.arbor_controller.status.invalid";
        };
        return Component.translatable(key);
    }

    private int statusColor() {
        // Idle and growing show green; chopping, sawing and the calibration status show amber.
        // Every other code, including output full, disabled and no power, shows red.
        return switch (menu.getStatus()) {
            case ArborControllerBlockEntity.STATUS_IDLE, ArborControllerBlockEntity.STATUS_GROWING -> ON;
            case ArborControllerBlockEntity.STATUS_CHOPPING, ArborControllerBlockEntity.STATUS_NEED_CALIBRATE, ArborControllerBlockEntity.STATUS_SAWING -> WARN;
            default -> OFF;
        };
    }

    /**
     * A half-open box in absolute screen coordinates, so callers add leftPos/topPos. A box at x
     * with width 16 covers x through x+15.
     */
    private static boolean hit(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
