/*
 * Draws a five-page blueprint book for the bore multiblock and turns item icons into clickable
 * recipe links. Each render call first clears the hotspot list and the hovered stack, then draws
 * the book texture, a headline, page numbers, the left-page notes and the right-page content for
 * the current page. Every drawn item icon registers a rectangle through requireHotspot, which also
 * picks the hovered stack for the tooltip. mouseClicked then uses the rectangles from the latest
 * render to ask RecipeLookup for recipes or usages. Buttons, the scroll wheel and the arrow or A/D
 * keys all change the page through turn, which wraps around at both ends.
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

/** Sách hướng dẫn dựng máy khoan, 5 trang; bấm vào vật phẩm để xem công thức. */
public class BoreBlueprintScreen extends Screen {
    private static final ResourceLocation BOOK =
            ResourceLocation.fromNamespaceAndPath("deepbore", "textures/gui/guidebook_bore.png");
    /**
     * The whole 512x256 texture is drawn scaled down into the 448x224 screen area by the blit call
     * in render, so these two pairs must change together with the image.
     */
    private static final int TEX_W = 512;
    private static final int TEX_H = 256;
    private static final int BOOK_W = 448;
    private static final int BOOK_H = 224;
    private static final int PAGE_COUNT = 5;

    private static final int INK = 0xFF1C1008;
    private static final int MUTED = 0xFF3A2414;
    private static final int TEAL = 0xFF0A4A52;
    private static final int TITLE = 0xFF140A04;
    private static final int GOLD = 0xFF7A4A10;
    private static final int CYAN = 0xFF28C8D2;
    private static final int LEGEND = 0xFFE0F4F6;

    /**
     * Grid letters are read by drawItemCell: 'C' is the controller, 'H' a hatch, 'F' a frame, a
     * space draws nothing, and any other letter, such as 'G' here, falls to the default case and
     * draws casing.
     */
    private static final char[][] TOP = {
        {'G', 'H', 'H', 'H', 'G'},
        {'H', 'G', 'G', 'G', 'H'},
        {'H', 'G', 'C', 'G', 'H'},
        {'H', 'G', 'G', 'G', 'H'},
        {'G', 'H', 'H', 'H', 'G'}
    };
    /**
     * Rows run from top to bottom and take their height label from SIDE_Y at the same index, so
     * both arrays need the same length or drawSideGrid indexes past the end of SIDE_Y.
     */
    private static final char[][] SIDE = {
        {' ', ' ', 'F', ' ', ' '},
        {' ', ' ', 'F', ' ', ' '},
        {'F', ' ', 'F', ' ', 'F'},
        {'G', 'H', 'C', 'H', 'G'},
        {' ', ' ', 'F', ' ', ' '},
        {' ', ' ', 'F', ' ', ' '},
        {' ', ' ', 'F', ' ', ' '}
    };
    private static final String[] SIDE_Y = {"Y+3", "Y+2", "Y+1", "Y 0", "Y-1", "Y-2", "Y-3"};
    /**
     * Shown on page 3 under the headings keyed layer.y1 and layer.ym1; only 'F' and spaces appear,
     * so the hatch pattern flag has no effect on these.
     */
    private static final char[][] LAYER_UP = {
        {'F', ' ', ' ', ' ', 'F'},
        {' ', ' ', ' ', ' ', ' '},
        {' ', ' ', 'F', ' ', ' '},
        {' ', ' ', ' ', ' ', ' '},
        {'F', ' ', ' ', ' ', 'F'}
    };
    private static final char[][] LAYER_DOWN = {
        {' ', ' ', ' ', ' ', ' '},
        {' ', ' ', ' ', ' ', ' '},
        {' ', ' ', 'F', ' ', ' '},
        {' ', ' ', ' ', ' ', ' '},
        {' ', ' ', ' ', ' ', ' '}
    };

    /**
     * Rebuilt from scratch on every render, so it always matches the layout of the last frame
     * drawn.
     */
    private final List<Hotspot> hotspots = new ArrayList<>();
    private ItemStack hovered = ItemStack.EMPTY;
    private int page;

    public BoreBlueprintScreen() {
        super(Component.translatable("gui.deepbore.blueprint.title"));
    }

    /**
     * Centers the book; top() also subtracts the 28 px reserved for the button row below it, e.g.
     * a 300 px tall screen gives (300 - 224 - 28) / 2 = 24, placing the buttons at 24 + 224 + 6 =
     * 254.
     */
    private int left() { return (this.width - BOOK_W) / 2; }
    private int top() { return (this.height - BOOK_H - 28) / 2; }
    private int leftTextX() { return left() + 52; }
    private int rightTextX() { return left() + 256; }
    private int leftTextW() { return 140; }
    private int rightTextW() { return 140; }
    private int titleY() { return top() + 34; }
    private int textTop() { return top() + 52; }
    /**
     * Text stops at top + 180, above the page numbers drawn at top + 188.
     */
    private int textMaxY() { return top() + BOOK_H - 44; }

    @Override
    protected void init() {
        // Clearing first keeps a single set of buttons if init runs again, for example after a
        // resize.
        this.clearWidgets();
        int l = left();
        int by = top() + BOOK_H + 6;
        addRenderableWidget(Button.builder(Component.literal("<"), b -> turn(-1))
                .bounds(l + 28, by, 22, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.deepbore.blueprint.close"), b -> onClose())
                .bounds(l + BOOK_W / 2 - 40, by, 80, 20).build());
        addRenderableWidget(Button.builder(Component.literal(">"), b -> turn(1))
                .bounds(l + BOOK_W - 50, by, 22, 20).build());
    }

    private void turn(int delta) {
        // floorMod keeps the index in 0..4 for negative sums as well: page 0 with delta -1 gives
        // floorMod(-1, 5) = 4, and page 4 with delta +1 gives 0.
        page = Math.floorMod(page + delta, PAGE_COUNT);
    }

    /**
     * Left empty so that no blur is drawn; renderBackground below replaces it with a flat fill
     * over the whole screen.
     */
    @Override
    protected void renderBlurredBackground(float partialTick) { }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0xF0080A10);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Every draw helper appends hotspots and may set hovered, so both must be reset before
        // drawing; otherwise the list grows each frame and a stale tooltip stays visible.
        hotspots.clear();
        hovered = ItemStack.EMPTY;
        // super.render is not called, so the background, the pages and the widgets are all drawn
        // here by hand, in that order.
        renderBackground(graphics, mouseX, mouseY, partialTick);
        int l = left();
        int t = top();

        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        graphics.blit(BOOK, l, t, BOOK_W, BOOK_H, 0f, 0f, TEX_W, TEX_H, TEX_W, TEX_H);

        int lx = leftTextX(), rx = rightTextX();
        int bodyW = leftTextW(), rightW = rightTextW(), maxY = textMaxY();

        drawHeadline(graphics, Component.translatable(pageTitleKey()).getString(), lx, titleY(), bodyW, TITLE);
        drawPageNumbers(graphics, lx, bodyW, rx, rightW);

        // The scissor clips the left column to the text area plus a 2 px margin; wrap already
        // stops at maxY, but the clip also catches anything that would spill past it.
        graphics.enableScissor(lx - 2, textTop() - 2, lx + bodyW + 2, maxY + 2);
        switch (page) {
            case 0 -> renderNotes(graphics, lx, bodyW, maxY, "p0");
            case 1 -> renderNotes(graphics, lx, bodyW, maxY, "p1");
            case 2 -> renderNotes(graphics, lx, bodyW, maxY, "p2");
            case 3 -> renderNotes(graphics, lx, bodyW, maxY, "p3");
            default -> renderNotes(graphics, lx, bodyW, maxY, "p4");
        }
        graphics.disableScissor();

        graphics.enableScissor(rx - 2, textTop() - 2, rx + rightW + 2, maxY + 2);
        switch (page) {
            case 0 -> renderOverviewRight(graphics, rx, rightW, maxY, mouseX, mouseY);
            case 1 -> renderTopRight(graphics, rx, rightW, maxY, mouseX, mouseY);
            case 2 -> renderSideRight(graphics, rx, rightW, maxY, mouseX, mouseY);
            case 3 -> renderLayersRight(graphics, rx, rightW, maxY, mouseX, mouseY);
            default -> renderStartRight(graphics, rx, rightW, maxY, mouseX, mouseY);
        }
        graphics.disableScissor();

        // Buttons are drawn after the page content so they sit on top, and the tooltip comes last
        // so it covers everything.
        for (Renderable renderable : this.renderables) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
        if (!hovered.isEmpty()) {
            graphics.renderComponentTooltip(this.font,
                    List.of(hovered.getHoverName(),
                            Component.translatable("gui.deepbore.blueprint.tip.recipe"),
                            Component.translatable("gui.deepbore.blueprint.tip.usage")),
                    mouseX, mouseY);
        }
    }

    private String pageTitleKey() {
        return switch (page) {
            case 0 -> "gui.deepbore.blueprint.page.overview";
            case 1 -> "gui.deepbore.blueprint.page.top";
            case 2 -> "gui.deepbore.blueprint.page.side";
            case 3 -> "gui.deepbore.blueprint.page.layers";
            default -> "gui.deepbore.blueprint.page.start";
        };
    }

    // ===== Trang trái: ghi chú =====

    private void renderNotes(GuiGraphics graphics, int lx, int bodyW, int maxY, String prefix) {
        // Four text blocks with keys ending l1 to l4 are stacked with a 4 px gap; each wrap call
        // returns the y of the next free line, so once maxY is reached the later blocks draw
        // nothing.
        int y = textTop();
        y = wrap(graphics, "gui.deepbore.blueprint." + prefix + ".l1", lx, y, bodyW, maxY, TEAL);
        y = wrap(graphics, "gui.deepbore.blueprint." + prefix + ".l2", lx, y + 4, bodyW, maxY, INK);
        y = wrap(graphics, "gui.deepbore.blueprint." + prefix + ".l3", lx, y + 4, bodyW, maxY, GOLD);
        wrap(graphics, "gui.deepbore.blueprint." + prefix + ".l4", lx, y + 4, bodyW, maxY, MUTED);
    }

    // ===== Phải =====

    private void renderOverviewRight(GuiGraphics graphics, int rx, int rightW, int maxY, int mx, int my) {
        int y = textTop();
        fit(graphics, Component.translatable("gui.deepbore.blueprint.requires").getString(), rx, y, rightW, CYAN);
        y += 14;
        String[] mats = {
            "gui.deepbore.blueprint.mat.controller", "gui.deepbore.blueprint.mat.casing",
            "gui.deepbore.blueprint.mat.frame", "gui.deepbore.blueprint.mat.energy",
            "gui.deepbore.blueprint.mat.item", "gui.deepbore.blueprint.mat.drill",
            "gui.deepbore.blueprint.mat.survey"
        };
        // Parallel to mats: index i pairs a label with its icon, and the loop bound uses
        // mats.length, so both arrays must keep the same length.
        Item[] matItems = {
            ModBlocks.BORE_CONTROLLER.get().asItem(),
            ModBlocks.BORE_CASING.get().asItem(),
            ModBlocks.BORE_FRAME.get().asItem(),
            ModBlocks.BORE_ENERGY_HATCH.get().asItem(),
            ModBlocks.BORE_ITEM_HATCH.get().asItem(),
            ModItems.DRILL_BIT.get(),
            ModItems.SURVEY_CARD.get()
        };
        // A row is drawn only if its text line fits: rows step 18 px from top + 66, so a row at
        // top + 156 passes (170 <= 180) while one at top + 174 fails and ends the loop.
        for (int i = 0; i < mats.length && y + 14 <= maxY; i++, y += 18) {
            graphics.renderItem(new ItemStack(matItems[i]), rx, y - 4);
            // The icon is raised 4 px so the 16 px item lines up with the text; the first three
            // rows (controller, casing, frame) use LEGEND and the rest use CYAN.
            fit(graphics, Component.translatable(mats[i]).getString(), rx + 20, y, rightW - 20, i < 3 ? LEGEND : CYAN);
            // The hotspot spans the full column width, so clicking the label also opens the item's
            // recipe.
            requireHotspot(rx, y - 4, rightW, 16, mx, my, matItems[i]);
        }
    }

    private void renderTopRight(GuiGraphics graphics, int rx, int rightW, int maxY, int mx, int my) {
        int y = textTop();
        fit(graphics, Component.translatable("gui.deepbore.blueprint.schematic").getString(), rx, y, rightW, CYAN);
        // Cells are 16 px with a 2 px gap, so the 5x5 grid is 5 * 18 - 2 = 88 px square; hatchAlt
        // true makes the hatch cells alternate between energy and item.
        int gridBottom = drawItemGrid(graphics, TOP, rx + 8, y + 14, 16, 2, mx, my, true);
        int ly = gridBottom + 6;
        // The legend starts only if at least one 10 px line fits below the grid.
        if (ly + 10 <= maxY) {
            wrap(graphics, "gui.deepbore.blueprint.legend.edge", rx, ly, rightW, maxY, LEGEND);
        }
    }

    private void renderSideRight(GuiGraphics graphics, int rx, int rightW, int maxY, int mx, int my) {
        int y = textTop();
        fit(graphics, Component.translatable("gui.deepbore.blueprint.front_view").getString(), rx, y, rightW, CYAN);
        int gridBottom = drawSideGrid(graphics, rx, y + 14, mx, my);
        int ly = gridBottom + 4;
        // No space check is needed here because wrap skips any line that would pass maxY.
        wrap(graphics, "gui.deepbore.blueprint.legend.tower", rx, ly, rightW, maxY, LEGEND);
    }

    private void renderLayersRight(GuiGraphics graphics, int rx, int rightW, int maxY, int mx, int my) {
        int y = textTop();
        // Two 72 px columns side by side: a 5x5 grid of 12 px cells with a 1 px gap is 5 * 13 - 1
        // = 64 px wide, so each grid fits under its heading.
        int col2 = rx + 76;
        fit(graphics, Component.translatable("gui.deepbore.blueprint.layer.y1").getString(), rx, y, 72, CYAN);
        fit(graphics, Component.translatable("gui.deepbore.blueprint.layer.ym1").getString(), col2, y, 72, CYAN);
        int upBottom = drawItemGrid(graphics, LAYER_UP, rx, y + 12, 12, 1, mx, my, false);
        drawItemGrid(graphics, LAYER_DOWN, col2, y + 12, 12, 1, mx, my, false);
        // The Y 0 layer below reuses TOP with 14 px cells; the scissor set in render cuts off any
        // part of it that extends past maxY + 2.
        if (upBottom + 12 <= maxY) {
            fit(graphics, Component.translatable("gui.deepbore.blueprint.layer.y0").getString(), rx, upBottom + 6, rightW, CYAN);
            drawItemGrid(graphics, TOP, rx + 8, upBottom + 18, 14, 1, mx, my, true);
        }
    }

    private void renderStartRight(GuiGraphics graphics, int rx, int rightW, int maxY, int mx, int my) {
        int y = textTop();
        fit(graphics, Component.translatable("gui.deepbore.blueprint.start.steps").getString(), rx, y, rightW, CYAN);
        y += 16;
        String[] steps = {
            "gui.deepbore.blueprint.start.s1", "gui.deepbore.blueprint.start.s2",
            "gui.deepbore.blueprint.start.s3", "gui.deepbore.blueprint.start.s4",
            "gui.deepbore.blueprint.start.s5"
        };
        Item[] stepItems = {
            ModItems.DRILL_BIT.get(),
            ModItems.SURVEY_CARD.get(),
            ModBlocks.BORE_ENERGY_HATCH.get().asItem(),
            ModBlocks.BORE_ITEM_HATCH.get().asItem(),
            ModBlocks.BORE_CONTROLLER.get().asItem()
        };
        // Rows are 26 px apart, which leaves room for two 11 px wrapped lines per step; labels
        // alternate CYAN and GOLD by even and odd index.
        for (int i = 0; i < steps.length && y + 16 <= maxY; i++, y += 26) {
            graphics.renderItem(new ItemStack(stepItems[i]), rx, y - 4);
            wrap(graphics, steps[i], rx + 20, y, rightW - 20, maxY, (i % 2 == 0) ? CYAN : GOLD);
            requireHotspot(rx, y - 4, rightW, 20, mx, my, stepItems[i]);
        }
    }

    // ===== Render grid =====

    private int drawSideGrid(GuiGraphics graphics, int ox, int oy, int mx, int my) {
        // The 22 px labelW reserves a strip for the Y labels, which are drawn 3 px down so they
        // sit inside the 14 px rows.
        int s = 14;
        int gap = 1;
        int labelW = 22;
        for (int r = 0; r < SIDE.length; r++) {
            int y = oy + r * (s + gap);
            graphics.drawString(this.font, SIDE_Y[r], ox, y + 3, 0xFF6AA0A8, false);
            for (int c = 0; c < SIDE[r].length; c++) {
                int x = ox + labelW + c * (s + gap);
                drawItemCell(graphics, SIDE[r][c], x, y, s, r, c, mx, my, true);
            }
        }
        // Returns the bottom edge of the last row, not the start of the next one: 7 rows of 15 px
        // minus the final gap gives oy + 104.
        return oy + SIDE.length * (s + gap) - gap;
    }

    private int drawItemGrid(GuiGraphics graphics, char[][] grid, int ox, int oy, int s, int gap,
                             int mx, int my, boolean hatchAlt) {
        for (int r = 0; r < grid.length; r++) {
            for (int c = 0; c < grid[r].length; c++) {
                int x = ox + c * (s + gap);
                int y = oy + r * (s + gap);
                drawItemCell(graphics, grid[r][c], x, y, s, r, c, mx, my, hatchAlt);
            }
        }
        // Same bottom-edge rule as drawSideGrid, e.g. 5 rows with s = 16 and gap = 2 end at oy +
        // 88.
        return oy + grid.length * (s + gap) - gap;
    }

    private void drawItemCell(GuiGraphics graphics, char ch, int x, int y, int s, int r, int c,
                              int mx, int my, boolean hatchAlt) {
        // Empty cells draw nothing and register no hotspot, so clicks there fall through.
        if (ch == ' ') return;
        Item item;
        int fill;
        switch (ch) {
            case 'C' -> { item = ModBlocks.BORE_CONTROLLER.get().asItem(); fill = 0xAA28C8D0; }
            case 'H' -> {
                // Khi hatchAlt, các ô hatch xen kẽ energy / item theo bàn cờ
                if (hatchAlt && ((r + c) % 2 == 0)) {
                    item = ModBlocks.BORE_ENERGY_HATCH.get().asItem();
                } else {
                    item = ModBlocks.BORE_ITEM_HATCH.get().asItem();
                }
                fill = 0xAA1C5A6E;
            }
            case 'F' -> { item = ModBlocks.BORE_FRAME.get().asItem(); fill = 0xAA3A2818; }
            default -> { item = ModBlocks.BORE_CASING.get().asItem(); fill = 0xAA243038; }
        }
        // The outer fill forms a 1 px border and the second fill is inset inside it.
        graphics.fill(x, y, x + s, y + s, 0x88081018);
        graphics.fill(x + 1, y + 1, x + s - 1, y + s - 1, fill);
        // Centers the 16 px icon in the cell: s = 16 gives offset 0, s = 14 gives -1 and s = 12
        // gives -2, so smaller cells let the icon overhang their border.
        graphics.renderItem(new ItemStack(item), x + (s - 16) / 2, y + (s - 16) / 2);
        requireHotspot(x, y, s, s, mx, my, item);
    }

    // ===== Text helpers =====

    private int wrap(GuiGraphics graphics, String key, int x, int y, int maxW, int maxY, int color) {
        String text = Component.translatable(key).getString();
        String[] words = text.split(" ");
        StringBuilder cur = new StringBuilder();
        int yy = y;
        for (String word : words) {
            String next = cur.isEmpty() ? word : cur + " " + word;
            if (!cur.isEmpty() && this.font.width(next) > maxW) {
                // Returns as soon as the next line would pass maxY, dropping the pending line and
                // all remaining words.
                if (yy + 10 > maxY) return yy;
                fit(graphics, cur.toString(), x, yy, maxW, color);
                yy += 11;
                cur = new StringBuilder(word);
            } else {
                cur = new StringBuilder(next);
            }
        }
        if (!cur.isEmpty() && yy + 10 <= maxY) {
            fit(graphics, cur.toString(), x, yy, maxW, color);
            yy += 11;
        }
        return yy;
    }

    private void drawPageNumbers(GuiGraphics graphics, int lx, int leftW, int rx, int rightW) {
        // Each spread shows two page numbers, 2p + 1 and 2p + 2, so spread 4 shows 9 and 10;
        // drawPageNumber right-aligns each one to the end of its column.
        int y = top() + BOOK_H - 36;
        drawPageNumber(graphics, String.valueOf(page * 2 + 1), lx, leftW, y, TITLE);
        drawPageNumber(graphics, String.valueOf(page * 2 + 2), rx, rightW, y, CYAN);
    }

    private void drawPageNumber(GuiGraphics graphics, String number, int pageX, int pageW, int y, int color) {
        int w = this.font.width(number);
        int x = pageX + pageW - w;
        graphics.fill(x - 2, y - 2, x + w + 2, y + 10, 0xC8E8D8B8);
        graphics.drawString(this.font, number, x, y, color, false);
    }

    /**
     * After clipping to maxW, draws a backdrop box, a 1 px underline strip, an offset shadow, and
     * then the text twice 1 px apart horizontally to thicken the strokes.
     */
    private void drawHeadline(GuiGraphics graphics, String text, int x, int y, int maxW, int color) {
        String shown = clip(text, maxW);
        int w = this.font.width(shown);
        graphics.fill(x - 3, y - 3, x + w + 4, y + 12, 0xE8E8D8B8);
        graphics.fill(x - 3, y + 11, x + w + 4, y + 12, 0xAA2A6070);
        graphics.drawString(this.font, shown, x + 1, y + 1, 0x66140800, false);
        graphics.drawString(this.font, shown, x, y, color, false);
        graphics.drawString(this.font, shown, x + 1, y, color, false);
    }

    private String clip(String text, int maxW) {
        // Removes one character at a time until the text plus ".." fits; at least one character is
        // always kept, so a very narrow maxW can still produce a result wider than maxW.
        if (this.font.width(text) <= maxW) return text;
        String shown = text;
        while (shown.length() > 1 && this.font.width(shown + "..") > maxW) {
            shown = shown.substring(0, shown.length() - 1);
        }
        return shown + "..";
    }

    private void fit(GuiGraphics graphics, String text, int x, int y, int maxW, int color) {
        graphics.drawString(this.font, clip(text, maxW), x, y, color, false);
    }

    /**
     * Every call adds a hotspot, and a later call overwrites hovered, so where rectangles overlap
     * the last one drawn supplies the tooltip, which matches the reverse scan in mouseClicked.
     */
    private void requireHotspot(int x, int y, int w, int h, int mx, int my, Item item) {
        ItemStack stack = new ItemStack(item);
        hotspots.add(new Hotspot(x, y, w, h, stack));
        if (mx >= x && mx < x + w && my >= y && my < y + h) {
            hovered = stack;
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Scans from the newest hotspot so the topmost drawn item wins; if RecipeLookup reports it
        // did not handle the stack, the scan moves on to older overlapping hotspots and finally to
        // super.
        for (int i = hotspots.size() - 1; i >= 0; i--) {
            Hotspot hotspot = hotspots.get(i);
            if (mouseX >= hotspot.x && mouseX < hotspot.x + hotspot.w
                    && mouseY >= hotspot.y && mouseY < hotspot.y + hotspot.h) {
                // The right button shows where the item is used. Every other button shows its
                // recipes.
                boolean handled = button == GLFW.GLFW_MOUSE_BUTTON_RIGHT
                        ? RecipeLookup.showUsages(hotspot.stack)
                        : RecipeLookup.showRecipes(hotspot.stack);
                if (handled) return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling up goes to the previous page and scrolling down to the next; a zero vertical
        // delta is passed on to super.
        if (scrollY > 0) { turn(-1); return true; }
        if (scrollY < 0) { turn(1); return true; }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Right or D goes to the next page and Left or A to the previous; every other key,
        // including Escape, is handled by super.
        if (keyCode == GLFW.GLFW_KEY_RIGHT || keyCode == GLFW.GLFW_KEY_D) { turn(1); return true; }
        if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_A) { turn(-1); return true; }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Returning false keeps a singleplayer game running while the book is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * A screen-space rectangle tested with half-open bounds, from x inclusive to x + w exclusive,
     * together with the stack it opens.
     */
    private record Hotspot(int x, int y, int w, int h, ItemStack stack) { }
}
