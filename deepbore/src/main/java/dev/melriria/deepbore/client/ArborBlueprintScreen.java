/*
 * Draws a four-spread guide book for the arbor multiblock and lets the player page through it and
 * open recipe or usage views for the pictured items. The page index is the state shared by
 * everything: the buttons, the scroll wheel and the arrow or A/D keys all change it through
 * turn(). Each render pass clears and rebuilds the hotspot list and the hovered stack while it
 * draws the current spread. mouseClicked then reads that list and hands the clicked item to
 * RecipeLookup, so clicks only ever act on what the last frame drew.
 */
package dev.melriria.deepbore.client;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.melriria.deepbore.block.ModBlocks;
import dev.melriria.deepbore.compat.RecipeLookup;
import dev.melriria.deepbore.item.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/** The in-game blueprint book for the arbor multiblock: build notes, materials, top and side layout, and start steps. */
public class ArborBlueprintScreen extends Screen {
    private static final ResourceLocation BOOK = ResourceLocation.fromNamespaceAndPath("deepbore", "textures/gui/guidebook_arbor.png");
    /**
     * The whole 512x256 texture is stretched into the smaller 448x224 book rectangle, not cut out
     * at its native size.
     */
    private static final int TEX_W = 512, TEX_H = 256;
    private static final int BOOK_W = 448, BOOK_H = 224;
    /**
     * Each spread shows two printed page numbers, so spread index 3 prints pages 7 and 8.
     */
    private static final int PAGE_COUNT = 4;
    private static final int INK = 0xFF1C1008, MUTED = 0xFF3A2414, TITLE = 0xFF140A04;
    private static final int GOLD = 0xFF7A4A10, GREEN = 0xFF146030, LEAF = 0xFFD4F0C8;

    // Top view: C controller, H energy hatch, G casing, R frame, B plot, blank left empty.
    private static final char[][] TOP = {
            {'H', 'C', 'H'},
            {'G', 'G', 'G'},
            {'R', ' ', 'R'},
            {'B', 'B', 'B'},
            {'B', 'B', 'B'},
            {'B', 'B', 'B'},
    };

    /**
     * Side view uses the same letters as TOP: row 0 holds a lone frame above column 2, and blank
     * cells are skipped when drawing.
     */
    private static final char[][] SIDE = {
            {' ', ' ', 'R', ' ', ' ', ' '},
            {'C', 'G', 'R', 'B', 'B', 'B'},
    };

    /**
     * Hotspots are kept in draw order, so later entries are drawn on top; mouseClicked relies on
     * that order.
     */
    private final List<Hotspot> hotspots = new ArrayList<>();
    /**
     * The hovered stack is the last hotspot under the mouse this frame; it is empty when no
     * hotspot is under the mouse.
     */
    private ItemStack hovered = ItemStack.EMPTY;
    /**
     * Spread index, kept in 0..PAGE_COUNT-1 by turn().
     */
    private int page;

    public ArborBlueprintScreen() {
        super(Component.translatable("gui.deepbore.arbor_blueprint.title"));
    }

    /**
     * Centers the book horizontally, e.g. a width of 640 gives (640-448)/2 = 96.
     */
    private int left() { return (this.width - BOOK_W) / 2; }
    /**
     * Reserves 28 px under the book for the button row so book and buttons are centered together;
     * a height of 360 gives (360-224-28)/2 = 54.
     */
    private int top() { return (this.height - BOOK_H - 28) / 2; }
    private int leftTextX() { return left() + 52; }
    private int rightTextX() { return left() + 256; }
    private int leftTextW() { return 140; }
    private int rightTextW() { return 140; }
    private int titleY() { return top() + 34; }
    private int textTop() { return top() + 52; }
    /**
     * Lower limit for body text, 44 px above the book's bottom edge, which keeps text clear of the
     * page numbers drawn 36 px above it.
     */
    private int textMaxY() { return top() + BOOK_H - 44; }

    @Override
    protected void init() {
        // Clearing first ensures init leaves exactly the three buttons below, placed for the
        // current screen size.
        this.clearWidgets();
        int l = left();
        // Buttons sit 6 px under the book, inside the 28 px band that top() reserved.
        int by = top() + BOOK_H + 6;
        this.addRenderableWidget(Button.builder(Component.literal("<"), b -> turn(-1)).bounds(l + 28, by, 22, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.deepbore.blueprint.close"), b -> this.onClose())
                .bounds(l + BOOK_W / 2 - 40, by, 80, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal(">"), b -> turn(1)).bounds(l + BOOK_W - 50, by, 22, 20).build());
    }

    private void turn(int delta) {
        // floorMod wraps in both directions: spread 0 with -1 gives 3, and spread 3 with +1 gives
        // 0.
        this.page = Math.floorMod(this.page + delta, PAGE_COUNT);
    }

    /**
     * Left empty so no blur is drawn; the flat fill in renderBackground is the only backdrop.
     */
    @Override
    protected void renderBlurredBackground(float partialTick) {
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0xF0081008);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Reset every frame so only the current spread's items can be hovered or clicked; stale
        // entries would route clicks to items no longer shown.
        this.hotspots.clear();
        this.hovered = ItemStack.EMPTY;

        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        int l = left(), t = top();

        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        graphics.blit(BOOK, l, t, BOOK_W, BOOK_H, 0, 0, TEX_W, TEX_H, TEX_W, TEX_H);

        int lx = leftTextX(), rx = rightTextX(), leftW = leftTextW(), rightW = rightTextW();
        int maxY = textMaxY();
        // The headline is drawn over the left column only and clipped to its width.
        this.drawHeadline(graphics, Component.translatable(pageTitleKey()).getString(), lx, this.titleY(), leftW, TITLE);
        this.drawPageNumbers(graphics, lx, leftW, rx, rightW);

        // Each column is clipped with a 2 px margin so icons and clipped text cannot spill onto
        // the other page.
        graphics.enableScissor(lx - 2, this.textTop() - 2, lx + leftW + 2, maxY + 2);
        // The default branch covers spread 3, the only other value turn() allows.
        switch (this.page) {
            case 0 -> this.renderBuildLeft(graphics, lx, leftW, maxY);
            case 1 -> this.renderNotes(graphics, lx, leftW, maxY, "p1");
            case 2 -> this.renderNotes(graphics, lx, leftW, maxY, "p2");
            default -> this.renderNotes(graphics, lx, leftW, maxY, "p3");
        }
        graphics.disableScissor();

        graphics.enableScissor(rx - 2, this.textTop() - 2, rx + rightW + 2, maxY + 2);
        switch (this.page) {
            case 0 -> this.renderMats(graphics, rx, rightW, maxY, mouseX, mouseY);
            case 1 -> this.renderTopRight(graphics, rx, rightW, maxY, mouseX, mouseY);
            case 2 -> this.renderSideRight(graphics, rx, rightW, maxY, mouseX, mouseY);
            default -> this.renderStartRight(graphics, rx, rightW, maxY, mouseX, mouseY);
        }
        graphics.disableScissor();

        // Widgets are drawn by hand after the pages because render does not call super.render;
        // drawing them here keeps the buttons above the page content.
        for (Renderable r : this.renderables) r.render(graphics, mouseX, mouseY, partialTick);

        // The tooltip is drawn last so it overlays everything, and its two hint lines describe the
        // click behavior in mouseClicked.
        if (!this.hovered.isEmpty()) {
            graphics.renderComponentTooltip(this.font, List.of(
                    this.hovered.getHoverName(),
                    Component.translatable("gui.deepbore.blueprint.tip.recipe"),
                    Component.translatable("gui.deepbore.blueprint.tip.usage")), mouseX, mouseY);
        }
    }

    private String pageTitleKey() {
        return switch (this.page) {
            case 0 -> "gui.deepbore.arbor_blueprint.page.build";
            case 1 -> "gui.deepbore.arbor_blueprint.page.top";
            case 2 -> "gui.deepbore.arbor_blueprint.page.side";
            default -> "gui.deepbore.arbor_blueprint.page.start";
        };
    }

    /**
     * Each block starts at the y returned by the previous wrap plus a small gap; once maxY is
     * reached, wrap draws nothing, so the remaining blocks are silently dropped.
     */
    private void renderBuildLeft(GuiGraphics g, int lx, int bodyW, int maxY) {
        int y = this.textTop();
        y = this.wrap(g, "gui.deepbore.arbor_blueprint.build.s1", lx, y, bodyW, maxY, GREEN);
        y = this.wrap(g, "gui.deepbore.arbor_blueprint.build.s2", lx, y + 4, bodyW, maxY, INK);
        y = this.wrap(g, "gui.deepbore.arbor_blueprint.build.s3", lx, y + 4, bodyW, maxY, INK);
        y = this.wrap(g, "gui.deepbore.arbor_blueprint.build.s4", lx, y + 4, bodyW, maxY, GOLD);
        y = this.wrap(g, "gui.deepbore.arbor_blueprint.build.s5", lx, y + 4, bodyW, maxY, GOLD);
        this.wrap(g, "gui.deepbore.arbor_blueprint.build.hint", lx, y + 6, bodyW, maxY, MUTED);
    }

    /**
     * Keys are built from the prefix, e.g. "p2" yields "gui.deepbore.arbor_blueprint.p2.l1"
     * through "...p2.l4".
     */
    private void renderNotes(GuiGraphics g, int lx, int bodyW, int maxY, String prefix) {
        int y = this.textTop();
        y = this.wrap(g, "gui.deepbore.arbor_blueprint." + prefix + ".l1", lx, y, bodyW, maxY, GREEN);
        y = this.wrap(g, "gui.deepbore.arbor_blueprint." + prefix + ".l2", lx, y + 5, bodyW, maxY, INK);
        y = this.wrap(g, "gui.deepbore.arbor_blueprint." + prefix + ".l3", lx, y + 5, bodyW, maxY, GOLD);
        this.wrap(g, "gui.deepbore.arbor_blueprint." + prefix + ".l4", lx, y + 5, bodyW, maxY, MUTED);
    }

    /**
     * mats and matItems are index-aligned parallel arrays, so any entry added to one must be added
     * to the other at the same position.
     */
    private void renderMats(GuiGraphics g, int rx, int rightW, int maxY, int mx, int my) {
        int y = this.textTop();
        this.fit(g, Component.translatable("gui.deepbore.arbor_blueprint.mat.min").getString(), rx, y, rightW, GREEN);
        y += 14;
        String[] mats = {
                "gui.deepbore.arbor_blueprint.mat.controller",
                "gui.deepbore.arbor_blueprint.mat.casing",
                "gui.deepbore.arbor_blueprint.mat.frame",
                "gui.deepbore.arbor_blueprint.mat.energy",
                "gui.deepbore.arbor_blueprint.mat.item",
                "gui.deepbore.arbor_blueprint.mat.plot",
                "gui.deepbore.arbor_blueprint.mat.axe"};
        Item[] matItems = {
                ModBlocks.ARBOR_CONTROLLER.get().asItem(),
                ModBlocks.ARBOR_CASING.get().asItem(),
                ModBlocks.ARBOR_FRAME.get().asItem(),
                ModBlocks.ARBOR_ENERGY_HATCH.get().asItem(),
                ModBlocks.ARBOR_ITEM_HATCH.get().asItem(),
                ModBlocks.ARBOR_PLOT.get().asItem(),
                ModItems.ARBOR_AXE.get()};
        // Rows are 18 px apart, and the loop stops before any row whose 14 px of text would pass
        // maxY.
        for (int i = 0; i < mats.length && y + 14 <= maxY; i++) {
            // The icon is raised 4 px so the 16 px item lines up with the 9 px text line.
            g.renderItem(new ItemStack(matItems[i]), rx, y - 4);
            this.fit(g, Component.translatable(mats[i]).getString(), rx + 20, y, rightW - 20, i < 2 ? LEAF : GREEN);
            // The hotspot spans the full column width, so hovering the label also selects the
            // item.
            this.requireHotspot(rx, y - 4, rightW, 16, mx, my, matItems[i]);
            y += 18;
        }
    }

    private void renderTopRight(GuiGraphics g, int rx, int rightW, int maxY, int mx, int my) {
        int y = this.textTop();
        this.fit(g, Component.translatable("gui.deepbore.arbor_blueprint.schematic").getString(), rx, y, rightW, GREEN);
        // TOP uses 14 px cells with a 1 px gap; the 16 px icons overhang each cell by 1 px on
        // every side, since (14-16)/2 = -1.
        int gridBottom = this.drawItemGrid(g, TOP, rx + 6, y + 14, 14, 1, mx, my);
        this.wrap(g, "gui.deepbore.arbor_blueprint.arrow", rx, gridBottom + 6, rightW, maxY, GOLD);
    }

    private void renderSideRight(GuiGraphics g, int rx, int rightW, int maxY, int mx, int my) {
        int y = this.textTop();
        this.fit(g, Component.translatable("gui.deepbore.arbor_blueprint.side_title").getString(), rx, y, rightW, GREEN);
        // SIDE uses larger 18 px cells with a 2 px gap, so each icon sits 1 px inside its cell.
        int gridBottom = this.drawItemGrid(g, SIDE, rx + 8, y + 14, 18, 2, mx, my);
        this.wrap(g, "gui.deepbore.arbor_blueprint.side_arrow", rx, gridBottom + 6, rightW, maxY, GOLD);
    }

    private void renderStartRight(GuiGraphics g, int rx, int rightW, int maxY, int mx, int my) {
        int y = this.textTop();
        this.fit(g, Component.translatable("gui.deepbore.blueprint.start.steps").getString(), rx, y, rightW, GREEN);
        y += 16;
        String[] steps = {
                "gui.deepbore.arbor_blueprint.start.s1",
                "gui.deepbore.arbor_blueprint.start.s2",
                "gui.deepbore.arbor_blueprint.start.s3",
                "gui.deepbore.arbor_blueprint.start.s4",
                "gui.deepbore.arbor_blueprint.start.s5"};
        Item[] stepItems = {
                ModItems.ARBOR_AXE.get(),
                ModBlocks.ARBOR_PLOT.get().asItem(),
                ModBlocks.ARBOR_ENERGY_HATCH.get().asItem(),
                ModBlocks.ARBOR_ITEM_HATCH.get().asItem(),
                ModBlocks.ARBOR_CONTROLLER.get().asItem()};
        // Steps are 26 px apart to leave room for a label that wraps to two lines, and label
        // colors alternate between green and gold by index.
        for (int i = 0; i < steps.length && y + 16 <= maxY; i++) {
            g.renderItem(new ItemStack(stepItems[i]), rx, y - 4);
            this.wrap(g, steps[i], rx + 20, y, rightW - 20, maxY, i % 2 == 0 ? GREEN : GOLD);
            this.requireHotspot(rx, y - 4, rightW, 20, mx, my, stepItems[i]);
            y += 26;
        }
    }

    // ===== Shared drawing helpers (item grids) =====

    private int drawItemGrid(GuiGraphics g, char[][] grid, int ox, int oy, int s, int gap, int mx, int my) {
        for (int r = 0; r < grid.length; r++) {
            for (int c = 0; c < grid[r].length; c++) {
                // The cell origin steps by s+gap, e.g. SIDE column 3 starts at ox + 3*20 = ox +
                // 60.
                this.drawItemCell(g, grid[r][c], ox + c * (s + gap), oy + r * (s + gap), s, mx, my);
            }
        }
        // Returns the bottom edge of the last row, not counting the trailing gap. For TOP with
        // s=14 and gap=1 that is oy + 6*15 - 1 = oy + 89.
        return oy + grid.length * (s + gap) - gap;
    }

    private void drawItemCell(GuiGraphics g, char ch, int x, int y, int s, int mx, int my) {
        // Blank cells get no fill, no icon and no hotspot.
        if (ch == ' ') return;
        // Any letter without its own case, including 'G', falls to the default tint and, below, to
        // the casing item.
        int tint = switch (ch) {
            case 'C' -> 0xAA2E6A3A;
            case 'R' -> 0xAA6A3A18;
            case 'H' -> 0xAA1C4E6E;
            case 'B' -> 0xAA3A6A28;
            default -> 0xAA4A3420;
        };
        // A dark square is drawn first and the tint is inset by 1 px, leaving a 1 px border.
        g.fill(x, y, x + s, y + s, 0x880C1410);
        g.fill(x + 1, y + 1, x + s - 1, y + s - 1, tint);
        Item item = switch (ch) {
            case 'C' -> ModBlocks.ARBOR_CONTROLLER.get().asItem();
            case 'R' -> ModBlocks.ARBOR_FRAME.get().asItem();
            case 'H' -> ModBlocks.ARBOR_ENERGY_HATCH.get().asItem();
            case 'B' -> ModBlocks.ARBOR_PLOT.get().asItem();
            default -> ModBlocks.ARBOR_CASING.get().asItem();
        };
        // Centers the 16 px item icon in the s-sized cell.
        g.renderItem(new ItemStack(item), x + (s - 16) / 2, y + (s - 16) / 2);
        this.requireHotspot(x, y, s, s, mx, my, item);
    }

    // ===== Layout / text helpers =====

    private int wrap(GuiGraphics g, String key, int x, int y, int maxW, int maxY, int color) {
        return this.wrapRaw(g, Component.translatable(key).getString(), x, y, maxW, maxY, color);
    }

    private int wrapRaw(GuiGraphics g, String text, int x, int y, int maxW, int maxY, int color) {
        // Greedy word wrap on single spaces: words are added until the line would pass maxW, then
        // the line is drawn and the word starts a new one.
        String[] words = text.split(" ");
        StringBuilder line = new StringBuilder();
        int yy = y;
        for (String word : words) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            // The non-empty check places a single word wider than maxW on its own line, where fit
            // clips it, instead of emitting an empty line.
            if (this.font.width(candidate) > maxW && !line.isEmpty()) {
                // Stops before a line whose 9 px of glyph height would pass maxY and returns the
                // current y, so the caller's following text is cut off too.
                if (yy + 9 > maxY) return yy;
                this.fit(g, line.toString(), x, yy, maxW, color);
                yy += 10;
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(candidate);
            }
        }
        // Flushes the last partial line under the same maxY rule.
        if (!line.isEmpty() && yy + 9 <= maxY) {
            this.fit(g, line.toString(), x, yy, maxW, color);
            yy += 10;
        }
        // Returns the y just below the last drawn line; two drawn lines starting at y return y+20.
        return yy;
    }

    private void drawPageNumbers(GuiGraphics g, int lx, int leftW, int rx, int rightW) {
        int y = top() + BOOK_H - 36;
        // Spread 0 prints 1 on the left and 2 on the right.
        this.drawPageNumber(g, String.valueOf(this.page * 2 + 1), lx, leftW, y, TITLE);
        this.drawPageNumber(g, String.valueOf(this.page * 2 + 2), rx, rightW, y, LEAF);
    }

    private void drawPageNumber(GuiGraphics g, String number, int pageX, int pageW, int y, int color) {
        int w = this.font.width(number);
        // Right-aligns the number within its column.
        int x = pageX + pageW - w;
        g.fill(x - 2, y - 2, x + w + 2, y + 10, 0xC8E8D8B8);
        g.drawString(this.font, number, x, y, color, false);
    }

    private void drawHeadline(GuiGraphics g, String text, int x, int y, int maxW, int color) {
        String shown = this.clip(text, maxW);
        int w = this.font.width(shown);
        g.fill(x - 3, y - 3, x + w + 4, y + 12, 0xE8E8D8B8);
        g.fill(x - 3, y + 11, x + w + 4, y + 12, 0xAA6A4A28);
        // A translucent shadow is offset by (1,1), then the text is drawn at x and x+1 to give a
        // bold look.
        g.drawString(this.font, shown, x + 1, y + 1, 0x66140800, false);
        g.drawString(this.font, shown, x, y, color, false);
        g.drawString(this.font, shown, x + 1, y, color, false);
    }

    private String clip(String text, int maxW) {
        // Characters are dropped from the end until the text plus ".." fits, e.g. a too-wide
        // "Frames" may become "Fram.."; at least one character always remains, so a very small
        // maxW can still overflow.
        if (this.font.width(text) <= maxW) return text;
        String shown = text;
        while (shown.length() > 1 && this.font.width(shown + "..") > maxW) shown = shown.substring(0, shown.length() - 1);
        return shown + "..";
    }

    private void fit(GuiGraphics g, String text, int x, int y, int maxW, int color) {
        g.drawString(this.font, this.clip(text, maxW), x, y, color, false);
    }

    private record Hotspot(int x, int y, int w, int h, ItemStack stack) {}

    private void requireHotspot(int x, int y, int w, int h, int mx, int my, Item item) {
        // Each hotspot gets its own stack, which becomes hovered if the mouse is inside.
        ItemStack stack = new ItemStack(item);
        this.hotspots.add(new Hotspot(x, y, w, h, stack));
        // The rectangle is half-open, and a later hotspot overwrites an earlier one, matching the
        // reverse search in mouseClicked.
        if (mx >= x && mx < x + w && my >= y && my < y + h) this.hovered = stack;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The search runs from the last-drawn hotspot backwards; if the lookup reports false,
        // earlier overlapping hotspots are tried, and the buttons are reached through super.
        for (int i = this.hotspots.size() - 1; i >= 0; i--) {
            Hotspot h = this.hotspots.get(i);
            if (mouseX >= h.x && mouseX < h.x + h.w && mouseY >= h.y && mouseY < h.y + h.h) {
                // A right click shows where the item is used; any other button shows its recipes.
                boolean ok = button == GLFW.GLFW_MOUSE_BUTTON_RIGHT ? RecipeLookup.showUsages(h.stack) : RecipeLookup.showRecipes(h.stack);
                if (ok) return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling up turns back one spread and scrolling down turns forward; a purely horizontal
        // scroll goes to super.
        if (scrollY > 0) {
            this.turn(-1);
            return true;
        }
        if (scrollY < 0) {
            this.turn(1);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only the arrow keys and A/D are captured; every other key, Escape included, goes to
        // super.
        if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_A) {
            this.turn(-1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_RIGHT || keyCode == GLFW.GLFW_KEY_D) {
            this.turn(1);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Returning false keeps the game running while the book is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
