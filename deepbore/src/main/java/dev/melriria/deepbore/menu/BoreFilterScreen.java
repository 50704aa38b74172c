/*
 * Draws the ore filter screen on the client with plain fills instead of a texture: the panel,
 * frames for the five filter slots and a whitelist/blacklist toggle button. Clicking the button
 * sends BTN_MODE to the server, whose clickMenuButton flips the mode and writes it to the filter
 * item. The client also flips its own menu copy at once, so the label, tooltip and red X overlay
 * change straight away. Slot frames and panel size come from BoreFilterMenu's constants, which
 * keeps drawing and slot layout in line.
 */
package dev.melriria.deepbore.menu;

import dev.melriria.deepbore.item.BoreFilterData;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public class BoreFilterScreen extends AbstractContainerScreen<BoreFilterMenu> {

    // Mode-toggle button geometry.
    private static final int BTN_X = 58;
    private static final int BTN_Y = 16;
    private static final int BTN_W = 60;
    private static final int BTN_H = 16;

    public BoreFilterScreen(BoreFilterMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The height of 166 leaves room for the menu's hotbar row at y 142 plus 16.
        this.imageWidth = BoreFilterMenu.IMAGE_W;
        this.imageHeight = BoreFilterMenu.IMAGE_H;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        // This puts the inventory label just above the main inventory rows, which the menu places
        // at y 84.
        this.inventoryLabelY = 73;
    }

    @Override
    protected void renderBlurredBackground(float partialTick) {
        // No vanilla menu blur behind the panel.
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xB0000000);
        // The inherited background pass is not called, so the panel is drawn from here, behind the
        // slots.
        renderBg(graphics, partialTick, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        graphics.fill(x, y, x + imageWidth, y + imageHeight, 0xFF0A1016);
        // Inset by 2 so a 2-pixel border of the outer fill stays visible. The two strips below sit
        // inside that border at the top and bottom.
        graphics.fill(x + 2, y + 2, x + imageWidth - 2, y + imageHeight - 2, 0xFF12161C);
        graphics.fill(x + 2, y + 2, x + imageWidth - 2, y + 4, 0xFF2AD4E0);
        graphics.fill(x + 2, y + imageHeight - 4, x + imageWidth - 2, y + imageHeight - 2, 0xFF166A6C);

        // Five filter slots.
        for (int i = 0; i < BoreFilterData.SLOTS; i++) {
            // The minus 1 makes the 18-pixel frame surround the 16-pixel slot. For example, slot 2
            // sits at 44 + 36 = 80, and its frame spans 79 to 97.
            int sx = x + BoreFilterMenu.FILTER_X + i * 18 - 1;
            int sy = y + BoreFilterMenu.FILTER_Y - 1;
            graphics.fill(sx, sy, sx + 18, sy + 18, 0xFF2AD4E0);
            graphics.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF061018);
        }

        // Mode-toggle button.
        boolean hover = isHovering(BTN_X, BTN_Y, BTN_W, BTN_H, mouseX, mouseY);
        graphics.fill(x + BTN_X, y + BTN_Y, x + BTN_X + BTN_W, y + BTN_Y + BTN_H, 0xFF2AD4E0);
        // The inner fill is inset by 1 so a 1-pixel border stays visible; only this fill changes
        // colour on hover.
        graphics.fill(x + BTN_X + 1, y + BTN_Y + 1, x + BTN_X + BTN_W - 1, y + BTN_Y + BTN_H - 1,
                hover ? 0xFF184860 : 0xFF0C1828);
        String mode = Component.translatable(menu.isBlacklist() ? "gui.deepbore.filter.blacklist"
                : "gui.deepbore.filter.whitelist").getString();
        graphics.drawCenteredString(font, mode, x + BTN_X + BTN_W / 2, y + BTN_Y + 4, 0xFFE8F0F4);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // isHovering takes coordinates relative to the panel, so the same BTN constants as in
        // renderBg are used.
        if (isHovering(BTN_X, BTN_Y, BTN_W, BTN_H, mouseX, mouseY)) {
            graphics.renderTooltip(font, Component.translatable(menu.isBlacklist()
                    ? "gui.deepbore.filter.blacklist.tip"
                    : "gui.deepbore.filter.whitelist.tip"), mouseX, mouseY);
        }
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderSlot(GuiGraphics graphics, Slot slot) {
        super.renderSlot(graphics, slot);
        // Blacklisted ghosts get a red X drawn over them.
        if (slot.index < BoreFilterData.SLOTS && menu.isBlacklist() && slot.hasItem()) {
            int x = leftPos + slot.x;
            int y = topPos + slot.y;
            graphics.pose().pushPose();
            // Moves the origin to the slot centre, 8 being half of 16, and raises it in depth so
            // the X is drawn over the item icon.
            graphics.pose().translate(x + 8, y + 8, 300);
            // This scales the glyph height to the full 16-pixel slot. For example, a lineHeight of
            // 9 gives a scale of about 1.78.
            float slotScale = 16F / font.lineHeight;
            graphics.pose().scale(slotScale, slotScale, 1F);
            graphics.drawCenteredString(font, "X", 0, -font.lineHeight / 2, 0xFFFF3030);
            graphics.pose().popPose();
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only a left click toggles the mode. The null checks keep the click from being sent when
        // there is no client game mode.
        if (button == 0 && minecraft != null && minecraft.gameMode != null
                && isHovering(BTN_X, BTN_Y, BTN_W, BTN_H, (int) mouseX, (int) mouseY)) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, BoreFilterMenu.BTN_MODE);
            menu.clientToggleMode();
            return true;
        }
        // Other clicks, including those on phantom slots, go through the normal slot handling into
        // BoreFilterMenu.clicked.
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
