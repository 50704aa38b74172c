/*
 * Drives blueprint books, the structure hologram, the machine renderers and the plot tint through
 * a test game, then reads results from the last frame. frame() returns vertex counts for each
 * render type drawn, so an absent type reads as null. title() renders one more frame and takes its
 * first text as the page heading. Each hologram cell costs 24 line vertices, 12 box edges of 2
 * vertices each. Tests turn the expected counts into cell counts that way.
 */
package dev.melriria.deepbore.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melriria.deepbore.Rigs;
import dev.melriria.deepbore.arbor.ArborLayout;
import dev.melriria.deepbore.block.ArborHatchBlock;
import dev.melriria.deepbore.block.ModBlocks;
import dev.melriria.deepbore.block.entity.ArborControllerBlockEntity;
import dev.melriria.deepbore.block.entity.BoreControllerBlockEntity;
import dev.melriria.deepbore.item.ModItems;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GrassColor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Game;
import standin.Jei;

/** Blueprint books, the structure hologram, the two renderers and the plot tint, driven as a player would, read from what the frame drew. */
class ClientViewTest {
    /**
     * Built the same way as the bore renderer's gauge type so it can be used as a lookup key in
     * the vertex map.
     */
    private static final RenderType GAUGES = RenderType.entitySolid(ResourceLocation.withDefaultNamespace("textures/misc/white.png"));
    private static final RenderType BLADE = RenderType.entityCutoutNoCull(
            ResourceLocation.fromNamespaceAndPath("deepbore", "textures/block/arbor_blade.png"));

    private static List<String> texts(Game game) {
        return game.lastFrame().texts.stream().map(GuiGraphics.Text::text).toList();
    }

    private static String title(Game game) {
        game.tick(1);
        // The first text drawn on a page is its heading.
        return texts(game).get(0);
    }

    private static Map<RenderType, Integer> frame(Game game) {
        return game.minecraft().renderBuffers().bufferSource().vertices();
    }

    @Test
    void blueprintsOpenTheirGuideBooks() {
        Game game = Game.start();
        game.hold(new ItemStack(ModItems.BORE_BLUEPRINT.get()));
        game.useItem();
        assertInstanceOf(BoreBlueprintScreen.class, game.minecraft().screen);
        assertEquals("The Deep Bore", title(game));
        // The drawn texts are passed as the failure message so a mismatch shows what the page
        // held.
        assertTrue(texts(game).containsAll(List.of("An ore drill that mines", "Materials", "1x Controller")), texts(game).toString());
        // Hovering the first material row shows the controller's name and the click hints.
        GuiGraphics.ItemDraw first = game.lastFrame().items.get(0);
        // Adding 8 puts the pointer in the middle of the first item's 16-pixel icon.
        game.moveMouse(first.x() + 8, first.y() + 8);
        game.tick(1);
        assertEquals(List.of("Deep Bore Controller", "Left-click: recipe", "Right-click: uses"), game.lastFrame().tooltip);
        // Without JEI a click on it opens nothing and the book stays.
        assertFalse(game.clickScreen(first.x() + 8, first.y() + 8, 0));
        assertTrue(Jei.SHOWN.isEmpty());
        game.moveMouse(0, 0);

        // The page button, the arrow key and the wheel each turn a page; the ends wrap round.
        game.clickButton(">");
        assertEquals("Base, Top View", title(game));
        assertEquals(25, game.lastFrame().items.size());
        game.pressKey(GLFW.GLFW_KEY_RIGHT);
        assertEquals("Side View", title(game));
        // A wheel step of -1 (down) moves forward one page, like the ">" button and the right
        // arrow.
        game.scroll(0, 0, -1);
        assertEquals("Layer by Layer", title(game));
        game.pressKey(GLFW.GLFW_KEY_LEFT);
        assertEquals("Side View", title(game));
        // From Side View the three steps go to Layer by Layer, then Starting Up, then wrap to The
        // Deep Bore. The "<" below wraps back to Starting Up, the last page.
        for (int i = 0; i < 3; i++) game.scroll(0, 0, -1);
        assertEquals("The Deep Bore", title(game));
        game.clickButton("<");
        assertEquals("Starting Up", title(game));
        // No raw translation key such as "deepbore." may be left on the page.
        assertTrue(texts(game).stream().noneMatch(t -> t.contains("deepbore.")), texts(game).toString());
        game.closeScreen();
        assertNull(game.minecraft().screen);

        game.hold(new ItemStack(ModItems.ARBOR_BLUEPRINT.get()));
        game.useItem();
        assertInstanceOf(ArborBlueprintScreen.class, game.minecraft().screen);
        assertEquals("Building", title(game));
        game.scroll(0, 0, -1);
        assertEquals("Top View", title(game));
        List<GuiGraphics.ItemDraw> grid = game.lastFrame().items;
        // The arbor's top view draws 17 item cells, with the caption checked below.
        assertEquals(17, grid.size());
        // The six-row grid leaves room for its caption below it.
        assertTrue(texts(game).containsAll(List.of("Plots run away from the", "controller.")), texts(game).toString());
        game.moveMouse(grid.get(1).x() + 8, grid.get(1).y() + 8);
        game.tick(1);
        // The tooltip's first line is the hovered cell's item name.
        assertEquals(grid.get(1).stack().getHoverName().getString(), game.lastFrame().tooltip.get(0));
        game.closeScreen();
        assertNull(game.minecraft().screen);
    }

    @Test
    void hologramOutlinesTheMissingBoreParts() {
        Game game = Game.start();
        BlockPos c = new BlockPos(0, 64, 6);
        Rigs.buildBore(game, c);
        game.hold(new ItemStack(ModItems.BORE_BLUEPRINT.get()));
        game.tick(2);
        // With every part in place, the held blueprint draws no outline at all.
        assertNull(frame(game).get(RenderType.lines()));
        game.breakBlock(c.offset(2, 0, 2));
        game.breakBlock(c.below(3));
        game.hold(new ItemStack(ModItems.BORE_BLUEPRINT.get()));
        game.tick(2);
        // Two parts were broken, so two cells are outlined: 2 × 24 = 48 line vertices.
        assertEquals(2 * 24, frame(game).get(RenderType.lines()));
        game.hold(ItemStack.EMPTY);
        game.tick(1);
        // With no blueprint held, the hologram goes away.
        assertNull(frame(game).get(RenderType.lines()));
    }

    @Test
    void hologramFollowsBlueprintKindHandAndRange() {
        Game game = Game.start();
        BlockPos c = new BlockPos(0, 64, 4);
        game.face(Direction.SOUTH);
        game.place(c, ModBlocks.ARBOR_CONTROLLER_ITEM.get());
        game.hold(new ItemStack(ModItems.BORE_BLUEPRINT.get()));
        game.tick(1);
        // A bore blueprint near an arbor controller outlines nothing; the blueprint kind must
        // match the machine.
        assertNull(frame(game).get(RenderType.lines()));
        // Hatches, bed, posts and the first plot: 2 + 3 + 4 + 9 cells.
        game.hold(ItemStack.EMPTY);
        // The blueprint works from the off hand as well as the main hand.
        game.player().setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.ARBOR_BLUEPRINT.get()));
        game.tick(1);
        // Eighteen cells × 24 = 432 line vertices.
        assertEquals(18 * 24, frame(game).get(RenderType.lines()));
        game.place(ArborLayout.hatchLeft(c, Direction.NORTH), ModBlocks.ARBOR_ENERGY_HATCH_ITEM.get());
        game.hold(ItemStack.EMPTY);
        game.tick(1);
        // One correct hatch placed leaves 17 missing cells, even with the main hand empty, because
        // the off hand still holds the blueprint.
        assertEquals(17 * 24, frame(game).get(RenderType.lines()));
        // Two energy hatches fail the pair rule: both hatch cells are outlined.
        game.place(ArborLayout.hatchRight(c, Direction.NORTH), ModBlocks.ARBOR_ENERGY_HATCH_ITEM.get());
        game.hold(ItemStack.EMPTY);
        game.tick(1);
        // Eighteen cells are outlined again because both hatch cells now fail, not because a cell
        // is empty.
        assertEquals(18 * 24, frame(game).get(RenderType.lines()));
        game.player().setPos(0.5, 64, 40);
        game.tick(1);
        // At z = 40 the player is out of range, and nothing is drawn.
        assertNull(frame(game).get(RenderType.lines()));
    }

    @Test
    void renderersDrawTheRunningMachinesFromTheirSyncedState() {
        Game game = Game.start();
        Minecraft mc = game.minecraft();
        BlockPos c = new BlockPos(0, 64, 6);
        Rigs.buildBore(game, c);
        game.tick(2);
        Rigs.calibrate(game, c);
        // A million energy goes into the part two blocks east of the controller, through its east
        // face.
        game.level().getCapability(Capabilities.EnergyStorage.BLOCK, c.offset(2, 0, 0), Direction.EAST).receiveEnergy(1_000_000, false);
        // An ore filter set to raw iron in its own screen, then the filter and the parts into the controller.
        game.select(0);
        game.hold(new ItemStack(ModItems.ORE_FILTER.get()));
        game.select(1);
        game.hold(new ItemStack(Items.RAW_IRON));
        game.select(0);
        game.useItem();
        game.clickSlot(33, 0, true);
        game.closeScreen();
        game.select(1);
        game.hold(new ItemStack(ModItems.DRILL_BIT.get()));
        game.select(2);
        game.hold(new ItemStack(ModItems.SURVEY_CARD.get(), 4));
        game.select(3);
        game.hold(new ItemStack(ModItems.UPGRADE_SPEED.get()));
        // Hotbar slot 8 is left empty, so using the controller opens its menu instead of using a
        // held item.
        game.select(8);
        game.use(c);
        // One shift-click for each of the four filled hotbar slots moves the filter, the bit, the
        // cards and the upgrade into the controller.
        for (int slot = 45; slot < 49; slot++) game.clickSlot(slot, 0, true);
        game.closeScreen();
        game.tick(20);
        BoreControllerBlockEntity server = (BoreControllerBlockEntity) game.level().getBlockEntity(c);
        BoreControllerBlockEntity client = (BoreControllerBlockEntity) game.clientLevel().getBlockEntity(c);
        // The spin angle is taken before one more tick; it must change afterwards, showing that
        // the client animates the spin.
        float angle = client.getClientSpinAngle(0F);
        // The recorders are cleared so that only the next tick's drawing is counted.
        mc.getItemRenderer().drawn.clear();
        mc.font.drawnInWorld.clear();
        game.clientLevel().particles.clear();
        game.tick(1);
        // Deploy and speed both come from sync, so the client values must be positive and equal to
        // the server's.
        assertTrue(client.getDrillDeploy() > 0 && client.getSpinRpm() > 0);
        assertEquals(server.getDrillDeploy(), client.getDrillDeploy());
        assertEquals(server.getSpinRpm(), client.getSpinRpm());
        assertTrue(client.getClientSpinAngle(0F) != angle);
        // Machine, drill and one upgrade pod; eight energy wells and the filter board on four faces.
        assertEquals(3 * 24, frame(game).get(RenderType.solid()));
        // That is 8 wells × 20 vertices plus 4 faces × 2 × 20, giving 160 + 160 = 320.
        assertEquals(8 * 20 + 4 * 2 * 20, frame(game).get(GAUGES));
        assertEquals(List.of(ModItems.UPGRADE_SPEED.get(), Items.RAW_IRON, Items.RAW_IRON, Items.RAW_IRON, Items.RAW_IRON),
                mc.getItemRenderer().drawn.stream().map(ItemStack::getItem).toList());
        assertEquals(List.of("Raw Iron", "Raw Iron", "Raw Iron", "Raw Iron"), mc.font.drawnInWorld);
        // A single tick's frame adds exactly one smoke particle.
        assertEquals(1, game.clientLevel().particles.size());
        assertEquals(ParticleTypes.SMOKE, game.clientLevel().particles.get(0).type());
        // More frames within the same tick share the burst budget of four.
        for (int i = 0; i < 5; i++) game.renderFrame();
        assertEquals(4, game.clientLevel().particles.size());

        // A part goes: the controller unforms and draws no machine.
        game.breakBlock(c.offset(-2, 0, 0));
        game.tick(2);
        // After one part is broken the whole buffer stays empty, not just the solid type.
        assertEquals(0, mc.renderBuffers().bufferSource().total());

        BlockPos a = new BlockPos(-6, 64, 0);
        Rigs.buildArbor(game, a, Direction.NORTH, 1);
        game.tick(2);
        Rigs.calibrate(game, a);
        BlockPos power = ArborLayout.hatchLeft(a, Direction.NORTH);
        BlockPos items = ArborLayout.hatchRight(a, Direction.NORTH);
        // Energy and items enter through each hatch's facing side, read from its block state.
        game.level().getCapability(Capabilities.EnergyStorage.BLOCK, power,
                game.level().getBlockState(power).getValue(ArborHatchBlock.FACING)).receiveEnergy(500_000, false);
        var io = game.level().getCapability(Capabilities.ItemHandler.BLOCK, items,
                game.level().getBlockState(items).getValue(ArborHatchBlock.FACING));
        io.insertItem(ArborControllerBlockEntity.SLOT_AXE, new ItemStack(ModItems.ARBOR_AXE_ATM.get()), false);
        io.insertItem(ArborControllerBlockEntity.SLOT_SAPLING_START, new ItemStack(Items.OAK_SAPLING, 4), false);
        io.insertItem(ArborControllerBlockEntity.SLOT_SPEED, new ItemStack(ModItems.UPGRADE_SPEED.get()), false);
        mc.getItemRenderer().drawn.clear();
        game.tick(2);
        ArborControllerBlockEntity arbor = (ArborControllerBlockEntity) game.clientLevel().getBlockEntity(a);
        assertEquals(ArborControllerBlockEntity.PHASE_GROW, arbor.getPhase());
        // The sapling's solid vertex count is kept as a baseline for the grown tree.
        int sapling = frame(game).get(RenderType.solid());
        assertTrue(frame(game).get(BLADE) > 0);
        // The first item the renderer draws is the speed upgrade.
        assertEquals(ModItems.UPGRADE_SPEED.get(), mc.getItemRenderer().drawn.get(0).getItem());
        game.tick(30);
        assertTrue(frame(game).get(RenderType.solid()) > sapling, "the tree grows in over the sapling");
        // Through the fall: leaves and sawdust, never more than four bursts in a tick.
        int seen = 0;
        // This watches for up to 120 ticks, stopping as soon as the client reaches the saw phase.
        for (int t = 0; t < 120 && arbor.getPhase() != ArborControllerBlockEntity.PHASE_SAW; t++) {
            game.clientLevel().particles.clear();
            game.tick(1);
            // Each tick is checked on its own, since the particles are cleared first.
            assertTrue(game.clientLevel().particles.size() <= 4);
            seen += game.clientLevel().particles.size();
        }
        assertEquals(ArborControllerBlockEntity.PHASE_SAW, arbor.getPhase());
        assertTrue(seen > 0);
    }

    @Test
    void plotTakesTheBiomeGrassColourInTheWorldAndTheDefaultAsAnItem() {
        Game game = Game.start();
        BlockPos pos = new BlockPos(3, 64, 3);
        game.place(pos, ModBlocks.ARBOR_PLOT_ITEM.get());
        game.tick(1);
        BlockState plot = game.clientLevel().getBlockState(pos);
        // Tint index 0, with a real level and position, gives the biome's grass colour at that
        // spot.
        int inWorld = game.minecraft().blockColors.get(plot.getBlock()).getColor(plot, game.clientLevel(), pos, 0);
        assertEquals(game.clientLevel().getGrassColor(pos), inWorld);
        // The biome colour differs from the default here, so the two paths below can be told
        // apart.
        assertTrue(inWorld != GrassColor.getDefaultColor());
        // With no level and no position, the block colour falls back to the default grass colour.
        assertEquals(GrassColor.getDefaultColor(), game.minecraft().blockColors.get(plot.getBlock()).getColor(plot, null, null, 0));
        // The plot item is tinted with the same default.
        assertEquals(GrassColor.getDefaultColor(),
                game.minecraft().itemColors.get(ModBlocks.ARBOR_PLOT_ITEM.get()).getColor(new ItemStack(ModBlocks.ARBOR_PLOT_ITEM.get()), 0));
    }
}
