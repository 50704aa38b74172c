/*
 * Draws the bore controller GUI on the client from the menu's synced getters and slot contents.
 * renderBackground dims the screen and calls renderBg. renderBg draws the panel texture, a
 * hand-drawn lower tray, the drill preview, the energy and survey gauges and the two buttons.
 * render then lets the base class draw slots and items, and adds the status inset, stat bars and
 * all tooltips on top. Clicks on the two buttons are sent as menu-button ids through the game
 * mode; the server applies them in BoreControllerMenu.clickMenuButton, and the new state returns
 * through the synced data.
 */
package dev.melriria.deepbore.menu;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.melriria.deepbore.block.entity.BoreControllerBlockEntity;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/** 256x268 landscape (horizontal): machine panel above an integrated
 * player-inventory section. */
public class BoreControllerScreen extends AbstractContainerScreen<BoreControllerMenu> {

    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath(
            "deepbore", "textures/gui/controller.png");
    /**
     * Both preview sheets are read as 64x128 textures, of which renderBg draws the top-left 50x80
     * region; this one is used whenever the drill kind is not DRILL_ATM.
     */
    private static final ResourceLocation DRILL_TEX = ResourceLocation.fromNamespaceAndPath(
            "deepbore", "textures/gui/drill_preview.png");
    private static final ResourceLocation DRILL_ATM_TEX = ResourceLocation.fromNamespaceAndPath(
            "deepbore", "textures/gui/drill_preview_atm.png");

    private static final int W = BoreControllerMenu.IMAGE_W;   // 256
    private static final int H = BoreControllerMenu.IMAGE_H;   // 268

    // Cabinet palette.
    private static final int INK = 0xFFE8F0F4;
    private static final int ON = 0xFF6BCB6B;
    private static final int WARN = 0xFFE0B040;
    private static final int OFF = 0xFFE05050;

    /** Section headers and the energy readout. */
    private static final int CYAN = 0xFF7AD4E0;

    // Upper-zone cabinet panels: the two front-panel buttons plus the energy
    // and survey gauges.
    public static final int PWR_X = 176, PWR_Y = 28;   // power toggle (inset)
    public static final int RS_X = 196, RS_Y = 28;     // redstone mode (inset)
    /**
     * Each gauge keeps a 1 px frame, so its fill area is W-2 wide and H-2 (78) tall. The same
     * rectangles are the hover areas for the tooltips in render.
     */
    public static final int FE_X = 220, FE_Y = 26, FE_W = 14, FE_H = 80;
    public static final int SV_X = 238, SV_Y = 26, SV_W = 12, SV_H = 80;

    public BoreControllerScreen(BoreControllerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The base screen centres the panel from imageWidth and imageHeight, which sets leftPos
        // and topPos for every draw call; isHovering also measures against this corner.
        this.imageWidth = W;
        this.imageHeight = H;
        this.titleLabelX = 12;
        this.titleLabelY = 10;
        this.inventoryLabelX = BoreControllerMenu.INV_LEFT;
        // Just above the inventory rows; the label is not drawn, since renderLabels skips it.
        this.inventoryLabelY = BoreControllerMenu.INV_TOP - 10;   // the texture's "INVENTORY" band
    }

    // No blur behind this screen.
    @Override
    protected void renderBlurredBackground(float partialTick) { }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Dims the whole screen with translucent black. This override replaces the base method
        // that would otherwise draw the panel, so renderBg has to be called here.
        g.fill(0, 0, this.width, this.height, 0xB0000000);
        this.renderBg(g, partialTick, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        // Blending off and a white shader colour make the texture draw opaque and untinted,
        // whatever state earlier drawing left behind.
        RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        // Full panel: cabinet face + player-inventory tray.
        int tex = BoreControllerMenu.TEX_H, pad = 12;
        // The texture covers only the top 256 rows of the 268-row image, so the remaining rows are
        // filled by hand below.
        g.blit(TEX, leftPos, topPos, 0, 0, W, tex);
        if (pad > 0) {
            int shade = 0xFF2AD4E0, base = 0xFF12161C, edge = 0xFF166A6C;
            // y0 starts 8 rows inside the texture (topPos+248) and y1 stops 3 rows short of the
            // image bottom (topPos+265). This makes the tray 17 rows tall, with a 2-row cyan strip
            // at its base and 2 px teal edges inset 3 px from each side.
            int y0 = topPos + tex - 8, y1 = topPos + H - 3;
            g.fill(leftPos + 3, y0, leftPos + W - 3, y1, base);
            g.fill(leftPos + 3, y1 - 2, leftPos + W - 3, y1, shade);
            g.fill(leftPos + 3, y0, leftPos + 5, y1, edge);
            g.fill(leftPos + W - 5, y0, leftPos + W - 3, y1, edge);
        }

        // Drill viewport (panel 1): engraved well, live bit art when present.
        if (this.menu.beSlot(BoreControllerBlockEntity.SLOT_DRILL).hasItem()) {
            // The ATM drill kind picks the alternate preview art; every other value uses the default.
            ResourceLocation preview = this.menu.getDrillKind() == BoreControllerBlockEntity.DRILL_ATM ? DRILL_ATM_TEX : DRILL_TEX;
            // Draws the 50x80 region of the 64x128 sheet at panel offset (14, 26), only while the
            // drill slot holds an item.
            g.blit(preview, leftPos + 14, topPos + 26, 0f, 0f, 50, 80, 64, 128);
        }
        // Capacity gauge (panel 2): fixed-height filled shaft.
        int cap = Math.max(1, this.menu.getCapacity());
        // cap is at least 1, so the division never meets zero. The product is taken in long
        // because 78 times a large energy value can pass the int range. Example: energy at half of
        // capacity gives 39 px, and energy above capacity is capped at 78.
        int fillH = Math.min(FE_H - 2, (int) ((long) (FE_H - 2) * this.menu.getEnergy() / cap));
        if (fillH > 0) {
            int tx = leftPos + FE_X, ty = topPos + FE_Y;
            // The fill grows upward from the gauge's bottom inner edge and leaves the 1 px frame
            // clear on every side.
            g.fill(tx + 1, ty + FE_H - 1 - fillH, tx + FE_W - 1, ty + FE_H - 1, 0xFF2AD4E0);
        }
        // Survey charge gauge.
        g.fill(leftPos + SV_X, topPos + SV_Y, leftPos + SV_X + SV_W, topPos + SV_Y + SV_H, 0xFF2AD4E0);
        // The survey gauge draws its own frame: the whole rectangle in cyan, then a dark inner
        // area 1 px smaller, leaving a cyan border.
        g.fill(leftPos + SV_X + 1, topPos + SV_Y + 1, leftPos + SV_X + SV_W - 1, topPos + SV_Y + SV_H - 1, 0xFF061018);
        // Uses the same 78 px scale as the energy gauge, fed by the clamped survey percent: 50%
        // gives 39 px and 100% the full 78.
        int surveyH = Math.min(SV_H - 2, (int) ((SV_H - 2f) * (this.menu.getSurveyPercent() / 100f)));
        if (surveyH > 0) {
            int tx = leftPos + SV_X, ty = topPos + SV_Y;
            g.fill(tx + 1, ty + SV_H - 1 - surveyH, tx + SV_W - 1, ty + SV_H - 1, WARN);
        }
        // The two front-panel buttons.
        drawToggle(g, leftPos + PWR_X, topPos + PWR_Y, this.menu.isEnabled());
        drawRedstone(g, leftPos + RS_X, topPos + RS_Y, this.menu.getRedstoneMode());
    }

    // --- Title/status block (inset) ---
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Runs first, so slots, items and labels are drawn before the status inset and the
        // tooltips, which then sit on top.
        super.render(g, mouseX, mouseY, partialTick);

        // Status inset: state text, energy readout and progress bars.
        int sc = statusColor();
        // The inset sits at panel offset (76, 38): a 94x13 dark box with a 3 px stripe in the
        // status colour, then text lines and bars stepping down from it.
        int sx = leftPos + 76, sy = topPos + 38, ix = sx + 4;
        g.fill(sx, sy, sx + 94, sy + 13, 0xCC061018);
        g.fill(sx, sy, sx + 3, sy + 13, sc);
        g.drawString(this.font, statusComponent(), ix + 2, sy + 3, sc, false);
        g.drawString(this.font,
                formatEnergy(this.menu.getEnergy()) + " / " + formatEnergy(this.menu.getCapacity()) + " FE",
                ix - 2, sy + 16, CYAN, false);
        g.drawString(this.font, Component.translatable("gui.deepbore.bore_controller.drill_pct",
                this.menu.getDrillPercent()), ix - 2, sy + 28, INK, false);
        // Both bars are 88 wide and 4 tall, each fed a 0..1 fraction from a clamped percent
        // getter.
        drawMiniBar(g, ix - 2, sy + 38, 88, 4, this.menu.getDrillPercent() / 100f,
                0xFF2AD4E0);
        g.drawString(this.font, Component.translatable("gui.deepbore.bore_controller.spin_pct",
                this.menu.getSpinPercent()), ix - 2, sy + 46, INK, false);
        drawMiniBar(g, ix - 2, sy + 56, 88, 4, this.menu.getSpinPercent() / 100f,
                0xFF6BCB6B);

        // Name empty labeled slots. Occupied slots use vanilla item tooltips.
        tipIfEmpty(g, mouseX, mouseY, BoreControllerBlockEntity.SLOT_DRILL, BoreControllerMenu.DRILL_X, BoreControllerMenu.DRILL_Y,
                "gui.deepbore.bore_controller.slot.drill");
        tipIfEmpty(g, mouseX, mouseY, BoreControllerBlockEntity.SLOT_SPEED, BoreControllerMenu.SPEED_X, BoreControllerMenu.SPEED_Y,
                "gui.deepbore.bore_controller.slot.speed");
        tipIfEmpty(g, mouseX, mouseY, BoreControllerBlockEntity.SLOT_FORTUNE, BoreControllerMenu.FORTUNE_X, BoreControllerMenu.FORTUNE_Y,
                "gui.deepbore.bore_controller.slot.fortune");
        tipIfEmpty(g, mouseX, mouseY, BoreControllerBlockEntity.SLOT_EFFICIENCY, BoreControllerMenu.EFFICIENCY_X, BoreControllerMenu.EFFICIENCY_Y,
                "gui.deepbore.bore_controller.slot.efficiency");
        tipIfEmpty(g, mouseX, mouseY, BoreControllerBlockEntity.SLOT_UPGRADE4, BoreControllerMenu.UPGRADE4_X, BoreControllerMenu.UPGRADE4_Y,
                "gui.deepbore.bore_controller.slot.upgrade");
        // Filter slot i uses the same FILTER_X + i*FILTER_DX spacing as the menu constructor, so
        // each hover box lines up with its slot.
        for (int i = 0; i < BoreControllerBlockEntity.FILTER_SLOTS; i++) {
            tipIfEmpty(g, mouseX, mouseY, BoreControllerBlockEntity.SLOT_FILTER_START + i, BoreControllerMenu.FILTER_X + i * BoreControllerMenu.FILTER_DX, BoreControllerMenu.FILTER_Y,
                    "gui.deepbore.bore_controller.slot.filter");
        }
        tipIfEmpty(g, mouseX, mouseY, BoreControllerBlockEntity.SLOT_SURVEY, BoreControllerMenu.SURVEY_X, BoreControllerMenu.SURVEY_Y,
                "gui.deepbore.bore_controller.slot.survey");

        // Hover tooltips for the buttons and gauges.
        if (isHovering(PWR_X, PWR_Y, 16, 16, mouseX, mouseY)) {
            // Button hover boxes are 16x16 at the same panel offsets that mouseClicked tests, so a
            // tooltip shows exactly where a click acts.
            g.renderTooltip(this.font, powerTooltip(), mouseX, mouseY);
        }
        if (isHovering(RS_X, RS_Y, 16, 16, mouseX, mouseY)) {
            g.renderTooltip(this.font, redstoneTooltip(), mouseX, mouseY);
        }
        if (isHovering(FE_X, FE_Y, FE_W, FE_H, mouseX, mouseY)) {
            g.renderTooltip(this.font, Component.translatable("gui.deepbore.bore_controller.energy_hover",
                    formatEnergy(this.menu.getEnergy()),
                    formatEnergy(this.menu.getCapacity())), mouseX, mouseY);
        }
        if (isHovering(SV_X, SV_Y, SV_W, SV_H, mouseX, mouseY)) {
            // Seconds are shown as m:ss, so 125 s becomes 2:05 and the getter's floor of 0 becomes
            // 0:00.
            int sec = this.menu.getSurveySeconds();
            g.renderTooltip(this.font, Component.translatable("gui.deepbore.bore_controller.survey_hover",
                    String.format("%d:%02d", sec / 60, sec % 60)), mouseX, mouseY);
        }
        // Vanilla item tooltip for a hovered occupied slot; tipIfEmpty handles only empty slots,
        // so the two never fire for the same slot.
        this.renderTooltip(g, mouseX, mouseY);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // renderLabels draws with the origin already moved to the panel corner, so these
        // coordinates are panel-relative. The title comes from a fixed key, not from the title
        // passed to the constructor.
        g.drawString(this.font, Component.translatable("gui.deepbore.bore_controller.title"),
                this.titleLabelX, this.titleLabelY, INK, false);
        // Section headers above each slot group; the player inventory label is not drawn.
        g.drawString(this.font, Component.translatable("gui.deepbore.bore_controller.drill"),
            BoreControllerMenu.DRILL_X, BoreControllerMenu.DRILL_Y - 10, CYAN, false);
        g.drawString(this.font, Component.translatable("gui.deepbore.bore_controller.output"),
            BoreControllerMenu.OUTPUT_X, BoreControllerMenu.OUTPUT_Y - 10, CYAN, false);
        g.drawString(this.font, Component.translatable("gui.deepbore.bore_controller.upgrades"),
            BoreControllerMenu.SPEED_X, BoreControllerMenu.SPEED_Y - 10, CYAN, false);
        g.drawString(this.font, Component.translatable("gui.deepbore.bore_controller.filter"),
            BoreControllerMenu.FILTER_X, BoreControllerMenu.FILTER_Y - 10, CYAN, false);
        g.drawString(this.font, Component.translatable("gui.deepbore.bore_controller.survey"),
                BoreControllerMenu.SURVEY_X, BoreControllerMenu.SURVEY_Y - 10, CYAN, false);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only left clicks (button 0) are checked, and only while a client game mode exists to
        // send the packet.
        if (button == 0 && this.minecraft != null && this.minecraft.gameMode != null) {
            // IDs route through the menu so the button changes reach the server.
            if (isHovering(PWR_X, PWR_Y, 16, 16, (int) mx, (int) my)) {
                // Sends the id to the server, which runs BoreControllerMenu.clickMenuButton.
                // Returning true stops the base class from also handling this click as a slot
                // click.
                this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, BoreControllerMenu.BTN_TOGGLE);
                return true;
            }
            if (isHovering(RS_X, RS_Y, 16, 16, (int) mx, (int) my)) {
                this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, BoreControllerMenu.BTN_REDSTONE);
                return true;
            }
        }
        // Every other click goes to the normal slot handling.
        return super.mouseClicked(mx, my, button);
    }

    private void tipIfEmpty(GuiGraphics g, int mx, int my, int beIndex, int sx, int sy,
            String key) {
        // The hover box is the slot's 16x16 area. An index with no bound slot falls back to the
        // drill slot in beSlot, so such an index follows the drill slot's contents.
        if (!this.menu.beSlot(beIndex).hasItem() && isHovering(sx, sy, 16, 16, mx, my)) {
            g.renderTooltip(this.font, Component.translatable(key), mx, my);
        }
    }

    /** Inset stat-strip meter bar. */
    private void drawMiniBar(GuiGraphics g, int x, int y, int w, int h,
            float fill, int color) {
        g.fill(x, y, x + w, y + h, 0xFF061018);
        // Fill width is clamped to 0..w-2 inside a 1 px border: with w 88 and fill 0.5 it is 43
        // px, and a negative or above-1 fraction gives an empty or full bar.
        int fw = Math.max(0, Math.min(w - 2, (int) ((w - 2) * fill)));
        if (fw > 0) g.fill(x + 1, y + 1, x + 1 + fw, y + h - 1, color);
    }

    /** Big circuit power: lit glass + the I/O pictogram. */
    private void drawToggle(GuiGraphics g, int x, int y, boolean on) {
        int lens = on ? 0xFF1E6A2E : 0xFF6A1E1E;
        int icon = on ? ON : OFF;
        g.fill(x, y, x + 16, y + 16, 0xFF2AD4E0);
        g.fill(x + 1, y + 1, x + 15, y + 15, lens);
        g.drawString(this.font, on ? "I" : "O", x + (on ? 6 : 5), y + 4, icon, false);
    }

    /** Mode lens: ignore = grey, high = lit, low = dark blocked. */
    private void drawRedstone(GuiGraphics g, int x, int y, int mode) {
        // Any mode other than high or low draws the grey ignore lens, matching redstoneTooltip.
        int lens = mode == BoreControllerBlockEntity.RS_LOW ? 0xFF3A2030
                : mode == BoreControllerBlockEntity.RS_HIGH ? 0xFF6A2020 : 0xFF2A3038;
        // The frame and the red-and-cream pictogram are the same in every mode; only the lens
        // colour changes.
        g.fill(x, y, x + 16, y + 16, 0xFF2AD4E0);
        g.fill(x + 1, y + 1, x + 15, y + 15, lens);
        g.fill(x + 6, y + 4, x + 10, y + 12, 0xFFE04040);
        g.fill(x + 7, y + 2, x + 9, y + 4, 0xFFE8E0D0);
    }

    private Component powerTooltip() {
        return this.menu.isEnabled()
                ? Component.translatable("gui.deepbore.bore_controller.power.on")
                : Component.translatable("gui.deepbore.bore_controller.power.off");
    }

    private Component redstoneTooltip() {
        // Any mode value other than high or low reads as ignore.
        return switch (this.menu.getRedstoneMode()) {
            case BoreControllerBlockEntity.RS_HIGH -> Component.translatable("gui.deepbore.bore_controller.redstone.high");
            case BoreControllerBlockEntity.RS_LOW -> Component.translatable("gui.deepbore.bore_controller.redstone.low");
            default -> Component.translatable("gui.deepbore.bore_controller.redstone.ignore");
        };
    }

    private Component statusComponent() {
        // Each known status code maps to its own translation key, and spin-up also passes the spin
        // percent as an argument. An unknown code shows the invalid message.
        return switch (this.menu.getStatusCode()) {
            case BoreControllerBlockEntity.STATUS_NO_BIT ->
                    Component.translatable("gui.deepbore.bore_controller.status.no_bit");
            case BoreControllerBlockEntity.STATUS_NO_POWER ->
                    Component.translatable("gui.deepbore.bore_controller.status.no_power");
            case BoreControllerBlockEntity.STATUS_IDLE ->
                    Component.translatable("gui.deepbore.bore_controller.status.idle");
            case BoreControllerBlockEntity.STATUS_SPIN_UP ->
            Component.translatable("gui.deepbore.bore_controller.status.spin_up", this.menu.getSpinPercent());
            case BoreControllerBlockEntity.STATUS_RUNNING ->
                    Component.translatable("gui.deepbore.bore_controller.status.running");
            case BoreControllerBlockEntity.STATUS_MISSING_BASE ->
                    Component.translatable("gui.deepbore.bore_controller.status.missing_base");
            case BoreControllerBlockEntity.STATUS_MISSING_SHAFT ->
                    Component.translatable("gui.deepbore.bore_controller.status.missing_shaft");
            case BoreControllerBlockEntity.STATUS_MISSING_TOWER ->
                    Component.translatable("gui.deepbore.bore_controller.status.missing_tower");
            case BoreControllerBlockEntity.STATUS_MISSING_CORNERS ->
                    Component.translatable("gui.deepbore.bore_controller.status.missing_corners");
            case BoreControllerBlockEntity.STATUS_NEED_SURVEY ->
                    Component.translatable("gui.deepbore.bore_controller.status.need_survey");
            case BoreControllerBlockEntity.STATUS_DRILLING ->
                    Component.translatable("gui.deepbore.bore_controller.status.drilling");
            case BoreControllerBlockEntity.STATUS_DISABLED ->
                    Component.translatable("gui.deepbore.bore_controller.status.disabled");
            case BoreControllerBlockEntity.STATUS_REDSTONE ->
                    Component.translatable("gui.deepbore.bore_controller.status.redstone");
            case BoreControllerBlockEntity.STATUS_CHARGING ->
                    Component.translatable("gui.deepbore.bore_controller.status.charging");
            case BoreControllerBlockEntity.STATUS_NEED_CALIBRATE ->
                    Component.translatable("gui.deepbore.bore_controller.status.need_calibrate");
            case BoreControllerBlockEntity.STATUS_CALIBRATING ->
                    Component.translatable("gui.deepbore.bore_controller.status.calibrating");
            default -> Component.translatable("gui.deepbore.bore_controller.status.invalid");
        };
    }

    private int statusColor() {
        // Running is the only status drawn in the on colour; codes grouped under WARN are drawn in
        // amber.
        return switch (this.menu.getStatusCode()) {
            case BoreControllerBlockEntity.STATUS_RUNNING -> ON;
            case BoreControllerBlockEntity.STATUS_SPIN_UP,
                    BoreControllerBlockEntity.STATUS_IDLE,
                    BoreControllerBlockEntity.STATUS_DRILLING,
                    BoreControllerBlockEntity.STATUS_REDSTONE,
                    BoreControllerBlockEntity.STATUS_CHARGING,
                    BoreControllerBlockEntity.STATUS_NEED_CALIBRATE,
                    BoreControllerBlockEntity.STATUS_CALIBRATING -> WARN;
            default -> OFF;   // every other state reads as a fault
        };
    }

    private static String formatEnergy(int amount) {
        // Formats in the default locale with half-up rounding. 2,500,000 shows as 2.5M and 1,500
        // as 2k, while 999,999 shows as 1000k because it is below the M threshold. Values under
        // 1000, negatives included, print as plain integers.
        if (amount >= 1000000) return String.format("%.1fM", amount / 1_000_000.0);
        if (amount >= 1000) return String.format("%.0fk", amount / 1000.0);
        return Integer.toString(amount);
    }
}
