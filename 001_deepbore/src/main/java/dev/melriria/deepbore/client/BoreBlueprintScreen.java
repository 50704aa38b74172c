/*
 * Draws a five-page, two-column guide to the bore multiblock and records clickable item rectangles
 * while it draws. Each render clears the hotspot list and the hovered stack, draws the book frame,
 * then hands off to one page renderer chosen by page. Each page renderer draws wrapped text on the
 * left and item rows or glyph grids on the right, calling requireHotspot for every item it shows.
 * mouseClicked then scans the rectangles recorded by the most recent frame and passes the stack to
 * RecipeLookup, so clicks only work after at least one render. The page index changes only through
 * turn, which wraps it modulo PAGE_COUNT.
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/**
 * Paged blueprint book for the Deep Bore structure: a text page on the left,
 * schematics or material lists on the right. Every grid cell and every
 * material row is an item hotspot — click shows recipes, right-click shows
 * usages through {@link RecipeLookup}. Pages turn with the arrow buttons, the
 * mouse wheel, the arrow keys or A/D.
 */
public class BoreBlueprintScreen extends Screen {

    /**
     * Book size in GUI pixels; drawBook hardcodes its page edges at 184 and 192, around BOOK_W / 2
     * = 184, so changing the width also means changing those offsets.
     */
    private static final int BOOK_W = 368;
    private static final int BOOK_H = 228;
    /**
     * Pages 0 to 3 each have their own case in render and pageTitleKey, and every other index
     * falls to the start page, so raising this without adding cases repeats the start page.
     */
    private static final int PAGE_COUNT = 5;

    // Ink palette (ARGB) over the parchment ground.
    private static final int INK = 0xFF2A1C10;
    private static final int MUTED = 0xFF5A4030;
    private static final int TEAL = 0xFF0E6A72;
    private static final int TITLE = 0xFF3A2010;
    private static final int GOLD = 0xFF8A5A14;
    private static final int CYAN = 0xFF28C8D2;
    private static final int LEGEND = 0xFFB4E6EB;
    private static final int PARCHMENT = 0xFFD4C09A;
    private static final int PARCHMENT_EDGE = 0xFF6A4A30;

    // Top view of the controller layer (y=0), 5x5 with the controller in the center.
    // H = energy/item hatch, G = casing, C = controller.
    private static final char[][] TOP = {
        {'G', 'H', 'H', 'H', 'G'},
        {'H', 'G', 'G', 'G', 'H'},
        {'H', 'G', 'C', 'G', 'H'},
        {'H', 'G', 'G', 'G', 'H'},
        {'G', 'H', 'H', 'H', 'G'},
    };

    // Front view, rows from Y+3 down to Y-3: a frame column through the
    // controller row (y=0). Blank cells are air.
    private static final char[][] SIDE = {
        {' ', ' ', 'F', ' ', ' '},
        {' ', ' ', 'F', ' ', ' '},
        {'F', ' ', 'F', ' ', 'F'},
        {'G', 'H', 'C', 'H', 'G'},
        {' ', ' ', 'F', ' ', ' '},
        {' ', ' ', 'F', ' ', ' '},
        {' ', ' ', 'F', ' ', ' '},
    };
    /**
     * drawSideGrid reads SIDE_Y[r] for each row of SIDE, so this array needs at least as many
     * labels as SIDE has rows (seven).
     */
    private static final String[] SIDE_Y = {"Y+3", "Y+2", "Y+1", "Y 0", "Y-1", "Y-2", "Y-3"};
    // y=+1 layer: frame cells at the four corners and in the center.
    private static final char[][] LAYER_UP = {
        {'F', ' ', ' ', ' ', 'F'},
        {' ', ' ', ' ', ' ', ' '},
        {' ', ' ', 'F', ' ', ' '},
        {' ', ' ', ' ', ' ', ' '},
        {'F', ' ', ' ', ' ', 'F'},
    };
    // y=-1 layer: a single frame cell below the controller.
    private static final char[][] LAYER_DOWN = {
        {' ', ' ', ' ', ' ', ' '},
        {' ', ' ', ' ', ' ', ' '},
        {' ', ' ', 'F', ' ', ' '},
        {' ', ' ', ' ', ' ', ' '},
        {' ', ' ', ' ', ' ', ' '},
    };

    /**
     * Rebuilt every frame in drawing order; mouseClicked scans it from the end, so on overlap the
     * rectangle drawn last takes the click.
     */
    private final List<Hotspot> hotspots = new ArrayList<>();
    /**
     * Set by requireHotspot during this frame's page drawing; EMPTY means no tooltip is drawn.
     */
    private ItemStack hovered = ItemStack.EMPTY;
    /**
     * Kept in 0..PAGE_COUNT-1 by turn, and not reset by init, so a resize keeps the current page.
     */
    private int page;

    public BoreBlueprintScreen() {
        super(Component.translatable("gui.deepbore.blueprint.title"));
    }

    private int left() {
        return (width - BOOK_W) / 2;
    }

    /**
     * 28 px are reserved under the book for the button row, e.g. height 270 gives (270-228-28)/2 =
     * 7, and the buttons sit at 7+228+4 = 239 through 259.
     */
    private int top() {
        return (height - BOOK_H - 28) / 2;
    }

    @Override
    protected void init() {
        // init runs again on every resize, so old buttons must be removed first or they would pile
        // up.
        clearWidgets();
        int l = left();
        int by = top() + BOOK_H + 4;
        // The back button sits 28 px in from the left edge and the forward button at l+318, ending
        // 28 px from the right; the close button is centred at l+(368-80)/2 = l+144.
        addRenderableWidget(Button.builder(Component.literal("<"), b -> turn(-1))
            .bounds(l + 28, by, 22, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.deepbore.blueprint.close"),
                b -> onClose())
            .bounds(l + (BOOK_W - 80) / 2, by, 80, 20).build());
        addRenderableWidget(Button.builder(Component.literal(">"), b -> turn(1))
            .bounds(l + BOOK_W - 50, by, 22, 20).build());
    }

    private void turn(int delta) {
        // floorMod keeps the result non-negative: page 0 with delta -1 gives 4, and page 4 with
        // delta +1 gives 0, whereas % would give -1.
        page = Math.floorMod(page + delta, PAGE_COUNT);
    }

    @Override
    protected void renderBlurredBackground(float partialTick) {
        // Skip the blur; renderBackground draws a dark wash instead.
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A near-opaque dark fill over the whole screen, drawn at the start of render.
        graphics.fill(0, 0, width, height, 0xF0080A10);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Clearing first means hotspots and hovered only reflect what this frame draws; otherwise
        // the list would grow every frame and a previous page's targets would stay clickable.
        hotspots.clear();
        hovered = ItemStack.EMPTY;
        renderBackground(graphics, mouseX, mouseY, partialTick);
        int l = left();
        int t = top();
        // Blending off and a white shader colour, so the fills and text come out in the exact
        // palette values.
        RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        drawBook(graphics, l, t);

        // lx and rx are the text origins of the two pages, bodyW = 184-56 = 128 px is the wrap
        // width, and maxY is the lowest line start that drawWrapped will allow.
        int lx = l + 26;
        int rx = l + BOOK_W / 2 + 18;
        int bodyW = BOOK_W / 2 - 56;
        int maxY = t + BOOK_H - 22;

        // Header: page title on the left, page number on the right.
        graphics.drawString(font, Component.translatable(pageTitleKey()), lx, t + 16, TITLE, false);
        // The page number is 1-based, so page 0 reads "1 / 5".
        graphics.drawString(font, (page + 1) + " / " + PAGE_COUNT, l + BOOK_W - 52, t + 16,
            CYAN, false);

        // Clips all page content to 14 px inside the cover horizontally and 12 px vertically, so
        // an overlong grid or line cannot draw over the border or the buttons below.
        graphics.enableScissor(l + 14, t + 12, l + BOOK_W - 14, t + BOOK_H - 12);
        switch (page) {
            case 0 -> renderOverview(graphics, lx, rx, t, bodyW, maxY, mouseX, mouseY);
            case 1 -> renderTopPage(graphics, lx, rx, t, bodyW, maxY, mouseX, mouseY);
            case 2 -> renderSidePage(graphics, lx, rx, t, bodyW, maxY, mouseX, mouseY);
            case 3 -> renderLayersPage(graphics, lx, rx, t, bodyW, maxY, mouseX, mouseY);
            default -> renderStartPage(graphics, lx, rx, t, bodyW, maxY, mouseX, mouseY);
        }
        graphics.disableScissor();

        // Widgets above the pages, tooltip above the widgets.
        for (Renderable renderable : renderables) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
        if (!hovered.isEmpty()) {
            graphics.renderComponentTooltip(font, List.of(
                hovered.getHoverName(),
                Component.translatable("gui.deepbore.blueprint.tip.recipe"),
                Component.translatable("gui.deepbore.blueprint.tip.usage")), mouseX, mouseY);
        }
    }

    /**
     * Must list the same indices as the switch in render, so each page's title matches its body.
     */
    private String pageTitleKey() {
        return switch (page) {
            case 0 -> "gui.deepbore.blueprint.page.overview";
            case 1 -> "gui.deepbore.blueprint.page.top";
            case 2 -> "gui.deepbore.blueprint.page.side";
            case 3 -> "gui.deepbore.blueprint.page.layers";
            default -> "gui.deepbore.blueprint.page.start";
        };
    }

    private void drawBook(GuiGraphics graphics, int l, int t) {
        // Cover border.
        graphics.fill(l, t, l + BOOK_W, t + BOOK_H, 0xFF0A1218);
        graphics.fill(l + 1, t + 1, l + BOOK_W - 1, t + BOOK_H - 1, 0xFF142028);

        // Corner ornaments.
        int corner = 14;
        // Each corner gets an L bracket made of two 2 px strips, 14 px long, drawn over the
        // border.
        int c = 0xFF2AD4E0;
        graphics.fill(l, t, l + corner, t + 2, c);
        graphics.fill(l, t, l + 2, t + corner, c);
        graphics.fill(l + BOOK_W - corner, t, l + BOOK_W, t + 2, c);
        graphics.fill(l + BOOK_W - 2, t, l + BOOK_W, t + corner, c);
        graphics.fill(l, t + BOOK_H - 2, l + corner, t + BOOK_H, c);
        graphics.fill(l, t + BOOK_H - corner, l + 2, t + BOOK_H, c);
        graphics.fill(l + BOOK_W - corner, t + BOOK_H - 2, l + BOOK_W, t + BOOK_H, c);
        graphics.fill(l + BOOK_W - 2, t + BOOK_H - corner, l + BOOK_W, t + BOOK_H, c);

        // Parchment page on the left, dark page on the right.
        int leftX0 = l + 12;
        // The left parchment spans l+12..l+184 with a 2 px edge, the dark right page spans
        // l+192..l+356, and the spine fills the gap at l+186..l+190.
        int leftX1 = l + 184;
        int rightX0 = l + 192;
        int rightX1 = l + BOOK_W - 12;
        int y0 = t + 10;
        int y1 = t + BOOK_H - 10;
        graphics.fill(leftX0, y0, leftX1, y1, PARCHMENT_EDGE);
        graphics.fill(leftX0 + 2, y0 + 2, leftX1 - 2, y1 - 2, PARCHMENT);
        graphics.fill(rightX0, y0, rightX1, y1, 0xFF081018);
        graphics.fill(rightX0 + 1, y0 + 1, rightX1 - 1, y1 - 1, 0xFF102028);

        // Spine between the two pages.
        graphics.fill(l + 186, y0 + 8, l + 190, y1 - 8, 0xFF1A3040);
    }

    private void renderOverview(GuiGraphics graphics, int lx, int rx, int t, int bodyW, int maxY,
                                int mx, int my) {
        // Four paragraphs, each starting 4 px below the y that the previous drawWrapped call
        // returned.
        int y = t + 34;
        y = drawWrapped(graphics, "gui.deepbore.blueprint.p0.l1", lx, y, bodyW, maxY, TEAL);
        y = drawWrapped(graphics, "gui.deepbore.blueprint.p0.l2", lx, y + 4, bodyW, maxY, INK);
        y = drawWrapped(graphics, "gui.deepbore.blueprint.p0.l3", lx, y + 4, bodyW, maxY, GOLD);
        drawWrapped(graphics, "gui.deepbore.blueprint.p0.l4", lx, y + 4, bodyW, maxY, MUTED);

        // Right page: actual requirements as hover-targeted item stacks.
        graphics.drawString(font, Component.translatable("gui.deepbore.blueprint.requires"),
            rx, t + 34, CYAN, false);
        int y2 = t + 50;
        // mats and items are parallel: label i belongs to item i, and the loop is bounded by
        // mats.length, so items must be at least that long.
        String[] mats = {
            "gui.deepbore.blueprint.mat.controller",
            "gui.deepbore.blueprint.mat.casing",
            "gui.deepbore.blueprint.mat.frame",
            "gui.deepbore.blueprint.mat.energy",
            "gui.deepbore.blueprint.mat.item",
            "gui.deepbore.blueprint.mat.drill",
            "gui.deepbore.blueprint.mat.survey",
        };
        Item[] items = {
            ModBlocks.BORE_CONTROLLER.get().asItem(),
            ModBlocks.BORE_CASING.get().asItem(),
            ModBlocks.BORE_FRAME.get().asItem(),
            ModBlocks.BORE_ENERGY_HATCH.get().asItem(),
            ModBlocks.BORE_ITEM_HATCH.get().asItem(),
            ModItems.DRILL_BIT.get(),
            ModItems.SURVEY_CARD.get(),
        };
        for (int i = 0; i < mats.length; i++) {
            // The 16 px icon is lifted 4 px so it lines up with the label, and rows are 18 px
            // apart; the hotspot is 140 px wide so the label is clickable too.
            graphics.renderItem(new ItemStack(items[i]), rx, y2 - 4);
            graphics.drawString(font, Component.translatable(mats[i]), rx + 20, y2,
                i < 3 ? LEGEND : CYAN, false);
            requireHotspot(rx, y2 - 4, 140, 16, mx, my, items[i]);
            y2 += 18;
        }
        // The hints only appear if they fit: seven rows end at y2 = t+176, and t+198 is less than
        // maxY = t+206; an eighth row would push them off.
        if (y2 + 22 < maxY) {
            graphics.drawString(font, Component.translatable("gui.deepbore.blueprint.click_hint"),
                rx, y2 + 4, 0xFF6AA0A8, false);
            graphics.drawString(font, Component.translatable("gui.deepbore.blueprint.right_hint"),
                rx, y2 + 14, 0xFF6AA0A8, false);
        }
    }

    private void renderTopPage(GuiGraphics graphics, int lx, int rx, int t, int bodyW, int maxY,
                               int mx, int my) {
        int y = t + 34;
        y = drawWrapped(graphics, "gui.deepbore.blueprint.p1.l1", lx, y, bodyW, maxY, TEAL);
        y = drawWrapped(graphics, "gui.deepbore.blueprint.p1.l2", lx, y + 3, bodyW, maxY, INK);
        y = drawWrapped(graphics, "gui.deepbore.blueprint.p1.l3", lx, y + 3, bodyW, maxY, GOLD);
        drawWrapped(graphics, "gui.deepbore.blueprint.p1.l4", lx, y + 3, bodyW, maxY, MUTED);

        // Right page: the 5x5 schematic and its glyph legend.
        graphics.drawString(font, Component.translatable("gui.deepbore.blueprint.schematic"),
            rx, t + 34, CYAN, false);
        // Cells of 18 px with a 3 px gap make 5*21-3 = 102 px, so gridBottom is t+152; hatchAlt
        // splits the H cells between energy and item hatches.
        int gridBottom = drawGrid(graphics, TOP, rx, t + 50, 18, 3, mx, my, true);

        int ly = gridBottom + 8;
        graphics.drawString(font, Component.translatable("gui.deepbore.blueprint.legend.c"), rx, ly, LEGEND, false);
        graphics.drawString(font, Component.translatable("gui.deepbore.blueprint.legend.g"), rx, ly + 11, LEGEND, false);
        graphics.drawString(font, Component.translatable("gui.deepbore.blueprint.legend.h"), rx, ly + 22, LEGEND, false);
        graphics.drawString(font, Component.translatable("gui.deepbore.blueprint.legend.edge"), rx, ly + 33, LEGEND, false);
    }

    private void renderSidePage(GuiGraphics graphics, int lx, int rx, int t, int bodyW, int maxY,
                                int mx, int my) {
        int y = t + 34;
        y = drawWrapped(graphics, "gui.deepbore.blueprint.p2.l1", lx, y, bodyW, maxY, TEAL);
        y = drawWrapped(graphics, "gui.deepbore.blueprint.p2.l2", lx, y + 3, bodyW, maxY, INK);
        y = drawWrapped(graphics, "gui.deepbore.blueprint.p2.l3", lx, y + 3, bodyW, maxY, GOLD);
        drawWrapped(graphics, "gui.deepbore.blueprint.p2.l4", lx, y + 3, bodyW, maxY, MUTED);

        graphics.drawString(font, Component.translatable("gui.deepbore.blueprint.front_view"),
                rx, t + 34, CYAN, false);
        // Seven rows of 12+2 px minus the last gap give 96 px, so the legend starts at t+152.
        int gridBottom = drawSideGrid(graphics, rx, t + 50, mx, my);

        int ly = gridBottom + 6;
        graphics.drawString(font, Component.translatable("gui.deepbore.blueprint.legend.f"), rx, ly, LEGEND, false);
        graphics.drawString(font, Component.translatable("gui.deepbore.blueprint.legend.tower"), rx, ly + 11, LEGEND, false);
        graphics.drawString(font, Component.translatable("gui.deepbore.blueprint.legend.corners"), rx, ly + 22, LEGEND, false);
    }

    private void renderLayersPage(GuiGraphics graphics, int lx, int rx, int t, int bodyW, int maxY,
                                  int mx, int my) {
        int y = t + 34;
        y = drawWrapped(graphics, "gui.deepbore.blueprint.p3.l1", lx, y, bodyW, maxY, TEAL);
        y = drawWrapped(graphics, "gui.deepbore.blueprint.p3.l2", lx, y + 3, bodyW, maxY, INK);
        y = drawWrapped(graphics, "gui.deepbore.blueprint.p3.l3", lx, y + 3, bodyW, maxY, GOLD);
        drawWrapped(graphics, "gui.deepbore.blueprint.p3.l4", lx, y + 3, bodyW, maxY, MUTED);

        // Upper and lower layers side by side in 11px cells, each labelled
        // above it; the controller layer follows below them.
        int col2 = rx + 72;
        graphics.drawString(font, Component.translatable("gui.deepbore.blueprint.layer.y1"),
                rx, t + 34, CYAN, false);
        graphics.drawString(font, Component.translatable("gui.deepbore.blueprint.layer.ym1"),
                col2, t + 34, CYAN, false);
        // upBottom is t+48+63 = t+111; the lower grid has the same height, so its bottom is not
        // needed.
        int upBottom = drawGrid(graphics, LAYER_UP, rx, t + 48, 11, 2, mx, my, false);
        drawGrid(graphics, LAYER_DOWN, col2, t + 48, 11, 2, mx, my, false);
        graphics.drawString(font, Component.translatable("gui.deepbore.blueprint.layer.y0"),
                rx, upBottom + 8, CYAN, false);
        // The controller layer starts at t+133 and uses 14 px cells, 5*16-2 = 78 px, ending at
        // t+211, inside the scissor bottom at t+216.
        drawGrid(graphics, TOP, rx, upBottom + 22, 14, 2, mx, my, true);
    }

    private void renderStartPage(GuiGraphics graphics, int lx, int rx, int t, int bodyW, int maxY,
                                 int mx, int my) {
        int y = t + 34;
        y = drawWrapped(graphics, "gui.deepbore.blueprint.p4.l1", lx, y, bodyW, maxY, TEAL);
        y = drawWrapped(graphics, "gui.deepbore.blueprint.p4.l2", lx, y + 3, bodyW, maxY, INK);
        y = drawWrapped(graphics, "gui.deepbore.blueprint.p4.l3", lx, y + 3, bodyW, maxY, GOLD);
        drawWrapped(graphics, "gui.deepbore.blueprint.p4.l4", lx, y + 3, bodyW, maxY, MUTED);

        graphics.drawString(font, Component.translatable("gui.deepbore.blueprint.start.steps"),
                rx, t + 34, CYAN, false);
        // Rows are a fixed 24 px apart, room for two 11 px lines; the y returned by drawWrapped is
        // not used, so a step that needs more lines runs into the next row.
        int y2 = t + 52;
        String[] steps = {
                "gui.deepbore.blueprint.start.s1",
                "gui.deepbore.blueprint.start.s2",
                "gui.deepbore.blueprint.start.s3",
                "gui.deepbore.blueprint.start.s4",
                "gui.deepbore.blueprint.start.s5",
        };
        // Item shown beside each step.
        Item[] stepItems = {
                ModItems.DRILL_BIT.get(),
                ModItems.SURVEY_CARD.get(),
                ModBlocks.BORE_ENERGY_HATCH.get().asItem(),
                ModBlocks.BORE_ITEM_HATCH.get().asItem(),
                ModBlocks.BORE_CONTROLLER.get().asItem(),
        };
        for (int i = 0; i < steps.length; i++) {
            graphics.renderItem(new ItemStack(stepItems[i]), rx, y2 - 4);
            drawWrapped(graphics, steps[i], rx + 20, y2, BOOK_W / 2 - 56, maxY,
                    i % 2 == 0 ? CYAN : GOLD);
            // A 148x20 hotspot covers the icon and the first two text lines of the step.
            requireHotspot(rx, y2 - 4, 148, 20, mx, my, stepItems[i]);
            y2 += 24;
        }
    }

    /** Front-view grid at a fixed 12px cell; left margin labels each row. */
    private int drawSideGrid(GuiGraphics graphics, int ox, int oy, int mx, int my) {
        // Row r starts at oy + r*14, with its label 2 px lower; the cells start after a 22 px
        // label column.
        int s = 12;
        int gap = 2;
        int labelW = 22;
        for (int r = 0; r < SIDE.length; r++) {
            int y = oy + r * (s + gap);
            graphics.drawString(font, SIDE_Y[r], ox, y + 2, 0xFF6AA0A8, false);
            for (int c = 0; c < SIDE[r].length; c++) {
                drawCell(graphics, SIDE[r][c], ox + labelW + c * (s + gap), y, s, r, c, mx, my, true);
            }
        }
        // The bottom edge without the trailing gap: 7*14-2 = 96 px below oy.
        return oy + SIDE.length * (s + gap) - gap;
    }

    /** Draws a glyph grid; returns its bottom edge Y. */
    private int drawGrid(GuiGraphics graphics, char[][] grid, int ox, int oy, int s, int gap,
                         int mx, int my, boolean hatchAlt) {
        // Column counts come from each row, so ragged rows are drawn as they stand.
        for (int r = 0; r < grid.length; r++) {
            for (int c = 0; c < grid[r].length; c++) {
                drawCell(graphics, grid[r][c], ox + c * (s + gap), oy + r * (s + gap),
                    s, r, c, mx, my, hatchAlt);
            }
        }
        // The last row's bottom without its trailing gap, e.g. five 18 px rows with gap 3 give
        // oy+102.
        return oy + grid.length * (s + gap) - gap;
    }

    private void drawCell(GuiGraphics graphics, char ch, int x, int y, int s, int r, int c, int mx, int my, boolean hatchAlt) {
        // Air cells get only a faint inset square and return before requireHotspot, so they are
        // never clickable.
        if (ch == ' ') {
            graphics.fill(x + 2, y + 2, x + s - 2, y + s - 2, 0x22101820);
            return;
        }
        int fill = switch (ch) {
            case 'C' -> 0xFF28C8D0;
            case 'H' -> 0xFF1C5A6E;
            case 'F' -> 0xFF3A2818;
            default -> 0xFF243038;
        };
        // Two overlapping fills make a square with its four corner pixels left empty.
        graphics.fill(x + 1, y, x + s - 1, y + s, fill);
        graphics.fill(x, y + 1, x + s, y + s - 1, fill);
        int ink = ch == 'C' ? 0xFF0C1416 : 0xFFD8F4F6;
        int tw = font.width(String.valueOf(ch));
        // The glyph is centred horizontally; the vertical offset is (s-8)/2, but at least 1, e.g.
        // 5 for 18 px cells and 1 for 11 px cells.
        graphics.drawString(font, String.valueOf(ch), x + (s - tw) / 2, y + Math.max(1, (s - 8) / 2), ink, false);

        // With hatchAlt, hatch cells alternate between energy and item hatches.
        Item item = switch (ch) {
            case 'C' -> ModBlocks.BORE_CONTROLLER.get().asItem();
            case 'F' -> ModBlocks.BORE_FRAME.get().asItem();
            // In TOP, (0,1) has an odd sum and gives an item hatch, while (0,2) gives an energy
            // hatch; in SIDE, both hatches at (3,1) and (3,3) have even sums and are energy
            // hatches. Without hatchAlt, every H is an item hatch.
            case 'H' -> hatchAlt && (r + c) % 2 == 0
                ? ModBlocks.BORE_ENERGY_HATCH.get().asItem()
                : ModBlocks.BORE_ITEM_HATCH.get().asItem();
            // G and any other glyph not listed map to casing.
            default -> ModBlocks.BORE_CASING.get().asItem();
        };
        requireHotspot(x, y, s, s, mx, my, item);
    }

    /** Word-wraps a translatable to maxW px, returns the next y. */
    private int drawWrapped(GuiGraphics graphics, String key, int x, int y, int maxW, int maxY, int color) {
        String text = Component.translatable(key).getString();
        // Splits on single spaces and fills each line greedily, measuring with the font.
        String[] words = text.split(" ");
        String cur = "";
        int yy = y;
        for (String word : words) {
            String next = cur.isEmpty() ? word : cur + " " + word;
            // The !cur.isEmpty() test means the first word of a line is always accepted, even if
            // it alone is wider than maxW.
            if (!cur.isEmpty() && font.width(next) > maxW) {
                // A line is drawn only if its start plus 10 stays within maxY; otherwise the rest
                // of the text is dropped and the current y is returned.
                if (yy + 10 > maxY) {
                    return yy;
                }
                graphics.drawString(font, cur, x, yy, color, false);
                // Lines are 11 px apart, which is where the +11 in the return value comes from.
                yy += 11;
                cur = word;
                // A word that starts a new line and is still too wide is cut one character at a
                // time until it fits or one character is left; the cut characters are not carried
                // to the next line.
                while (font.width(cur) > maxW && cur.length() > 1) {
                    cur = cur.substring(0, cur.length() - 1);
                }
            } else {
                cur = next;
            }
        }
        // The final partial line gets the same room check, and the returned y is where the next
        // line would start; callers add 3 or 4 px of paragraph spacing to it.
        if (!cur.isEmpty() && yy + 10 <= maxY) {
            graphics.drawString(font, cur, x, yy, color, false);
            yy += 11;
        }
        return yy;
    }

    private void requireHotspot(int x, int y, int w, int h, int mx, int my, Item item) {
        ItemStack stack = new ItemStack(item);
        hotspots.add(new Hotspot(x, y, w, h, stack));
        // The hit test includes the left and top edges but not the right and bottom ones; a later
        // overlapping call replaces hovered.
        if (mx >= x && mx < x + w && my >= y && my < y + h) {
            hovered = stack;
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Last-registered hotspot wins; a refused lookup falls through to vanilla.
        for (int i = hotspots.size() - 1; i >= 0; i--) {
            Hotspot h = hotspots.get(i);
            if (mouseX >= h.x && mouseX < h.x + h.w && mouseY >= h.y && mouseY < h.y + h.h) {
                // Button 1 (right click) opens usages; every other button opens recipes. If the
                // lookup returns false, the scan continues to earlier hotspots underneath.
                boolean ok = button == 1
                    ? RecipeLookup.showUsages(h.stack)
                    : RecipeLookup.showRecipes(h.stack);
                if (ok) {
                    return true;
                }
            }
        }
        // Reached when no lookup succeeded; the parent screen then passes the click to the
        // buttons.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Any upward scroll goes back exactly one page, whatever its size; a scroll with only a
        // horizontal part goes to the parent screen.
        if (scrollY > 0) {
            turn(-1);
            return true;
        }
        if (scrollY < 0) {
            turn(1);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_RIGHT || keyCode == GLFW.GLFW_KEY_D) {
            turn(1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_A) {
            turn(-1);
            return true;
        }
        // Other keys, such as Escape, are left to the parent screen.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the book is open.
        return false;
    }

    /**
     * The rectangle is in screen pixels; requireHotspot and mouseClicked use the same half-open
     * containment test, so the hovered cell and the clicked cell always agree.
     */
    private record Hotspot(int x, int y, int w, int h, ItemStack stack) {
    }
}
