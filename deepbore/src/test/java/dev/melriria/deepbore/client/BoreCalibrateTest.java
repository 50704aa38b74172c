/*
 * Plays the bore's calibration mini-game through its client screen, as a player would. awaitPrompt
 * ticks until one of the LABELS is drawn and returns its index. That index picks the key in KEYS,
 * and tap presses and releases it within one tick. status reads the controller's status from menu
 * data built on the server, so it works whether or not a menu is open. The tests cover a full run
 * of eight hits, four kinds of mistakes that break part of the structure until it is rebuilt, and
 * hit packets from other players, which are ignored.
 */
package dev.melriria.deepbore.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import dev.melriria.deepbore.Rigs;
import dev.melriria.deepbore.block.BoreControllerBlock;
import dev.melriria.deepbore.block.BoreStructureBlock;
import dev.melriria.deepbore.block.ModBlocks;
import dev.melriria.deepbore.block.entity.BoreControllerBlockEntity;
import dev.melriria.deepbore.menu.BoreControllerMenu;
import dev.melriria.deepbore.menu.BoreControllerScreen;
import dev.melriria.deepbore.network.ModNetworking;
import dev.melriria.deepbore.util.MultiblockForm;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Game;
import standin.Network;

class BoreCalibrateTest {
    private static final BlockPos C = new BlockPos(0, 64, 3);
    /** The prompts as the screen labels them, in the order of the hit's key slots, and a key for each. */
    private static final List<String> LABELS = List.of("LEFT (A)", "RIGHT (D)", "SPACE", "UP (W)", "DOWN (S)");
    /**
     * Each key matches the label at the same index. Some prompts are answered with a letter and
     * others with an arrow key.
     */
    private static final int[] KEYS = {GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_SPACE, GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_DOWN};

    private static boolean shows(Game game, String text) {
        // The match is on the whole text, so a counter such as "Hits: 1 / 8" is only found when
        // exactly equal.
        return game.lastFrame().texts.stream().anyMatch(t -> t.text().equals(text));
    }

    /** Ticks until the calibration screen shows a prompt; returns its key slot. */
    private static int awaitPrompt(Game game) {
        // The wait gives up after 60 ticks.
        for (int t = 0; t < 60; t++) {
            game.tick(1);
            for (var text : game.lastFrame().texts) {
                if (LABELS.contains(text.text())) return LABELS.indexOf(text.text());
            }
        }
        // fail throws, and its generic return type lets the call stand in for the int result.
        return fail("no prompt shown");
    }

    private static void tap(Game game, int slot) {
        game.pressKey(KEYS[slot]);
        game.releaseKey(KEYS[slot]);
    }

    private static int status(Game game) {
        BoreControllerBlockEntity be = (BoreControllerBlockEntity) game.level().getBlockEntity(C);
        return be.createMenuData().get(BoreControllerBlockEntity.DATA_STATUS);
    }

    private static long drops(Game game) {
        // This counts every item entity in the server level; callers compare the count before and
        // after a failure.
        return game.level().getAllEntities().stream().filter(e -> e instanceof ItemEntity).count();
    }

    @Test
    void eightHitsOnTheScreenCalibrateTheBoreAndTheNextUseOpensItsMenu() {
        Game game = Game.start();
        Rigs.buildBore(game, C);
        game.tick(1);
        assertEquals(BoreControllerBlockEntity.STATUS_NEED_CALIBRATE, status(game));
        game.hold(ItemStack.EMPTY);
        // The block used is offset by (2, 0, 1) from the controller, not the controller itself,
        // and it still opens the calibration screen rather than a container menu.
        game.use(C.offset(2, 0, 1));
        game.tick(1);
        BoreCalibrateScreen screen = assertInstanceOf(BoreCalibrateScreen.class, game.minecraft().screen);
        assertEquals(C, screen.pos());
        assertNull(game.player().containerMenu);
        assertTrue(shows(game, "Get ready..."));
        assertEquals(BoreControllerBlockEntity.STATUS_CALIBRATING, status(game));

        for (int hit = 1; hit <= 8; hit++) {
            int slot = awaitPrompt(game);
            // The first press lands the hit; the counter is checked only after the key is released
            // below.
            game.pressKey(KEYS[slot]);
            game.tick(1);
            // Held down, the key repeats; a second hit now would fall in the gap and fail.
            game.pressKey(KEYS[slot]);
            game.tick(1);
            game.releaseKey(KEYS[slot]);
            // After the eighth hit the screen shows CALIBRATED in place of a counter, so the count
            // is checked only for hits 1 to 7.
            if (hit < 8) assertTrue(shows(game, "Hits: " + hit + " / 8"), "hit " + hit);
        }
        assertTrue(shows(game, "CALIBRATED"));
        assertEquals("Calibration complete. The machine is ready.", game.player().chat.getLast().getString());
        // Once calibrated, the status moves on to the next missing need, a drill bit, since none
        // has been loaded.
        assertEquals(BoreControllerBlockEntity.STATUS_NO_BIT, status(game));
        // The finished screen stays for 33 more ticks and closes on the 34th.
        game.tick(33);
        assertEquals(screen, game.minecraft().screen);
        game.tick(1);
        assertNull(game.minecraft().screen);

        // Once calibrated, using the controller opens its menu and screen with no tick in between.
        game.use(C);
        assertInstanceOf(BoreControllerScreen.class, game.minecraft().screen);
        assertInstanceOf(BoreControllerMenu.class, game.player().containerMenu);
    }

    @Test
    void aWrongKeyAKeyInTheGapALateKeyOrWalkingAwayWrecksTheBoreUntilRebuilt() {
        Game game = Game.start();
        ServerPlayer player = game.player();
        Rigs.buildBore(game, C);
        game.tick(1);
        // There are four mistakes. Case 0 taps the next prompt over, wrapping from 4 to 0. Case 1
        // answers correctly, then taps slot 0 one tick later, in the gap. Case 2 leaves the prompt
        // unanswered for 36 ticks. Case 3 moves the player to z = 16.5, 13 blocks past the
        // controller's z of 3.
        List<Consumer<Game>> mistakes = List.of(
                g -> tap(g, (awaitPrompt(g) + 1) % 5),
                g -> {
                    tap(g, awaitPrompt(g));
                    g.tick(1);
                    tap(g, 0);
                },
                g -> {
                    awaitPrompt(g);
                    g.tick(36);
                },
                g -> player.setPos(0.5, 64, C.getZ() + 13.5));
        for (int i = 0; i < mistakes.size(); i++) {
            boolean walksAway = i == 3;
            // Each case starts from the same spot south of the core, with no motion, so any
            // knockback seen afterwards comes from this failure.
            player.setPos(0.5, 64, 0.5);
            player.setDeltaMovement(Vec3.ZERO);
            game.hold(ItemStack.EMPTY);
            game.use(C);
            game.tick(1);
            assertInstanceOf(BoreCalibrateScreen.class, game.minecraft().screen, "case " + i);
            long dropsBefore = drops(game);
            mistakes.get(i).accept(game);
            game.tick(1);

            // Broken parts are found as part positions that are now air; they are reused below to
            // rebuild.
            List<BlockPos> gone = MultiblockForm.partPositions(C).stream().filter(p -> game.level().getBlockState(p).isAir()).toList();
            // A failure breaks between three and five parts, and each leaves exactly one item
            // drop.
            assertTrue(gone.size() >= 3 && gone.size() <= 5, "case " + i + " broke " + gone.size());
            assertEquals(gone.size(), drops(game) - dropsBefore);
            for (Entity e : game.level().getAllEntities()) {
                ItemStack stack = ((ItemEntity) e).getItem();
                // Only casing or frame items may lie on the ground, so the controller itself never
                // drops.
                assertTrue(stack.is(ModBlocks.BORE_CASING_ITEM.get()) || stack.is(ModBlocks.BORE_FRAME_ITEM.get()));
            }
            assertFalse(game.level().getBlockState(C).getValue(BoreControllerBlock.FORMED));
            for (BlockPos p : MultiblockForm.partPositions(C)) {
                // Parts that survived must also be unformed.
                if (!gone.contains(p)) assertFalse(game.level().getBlockState(p).getValue(BoreStructureBlock.FORMED));
            }
            assertEquals("Calibration failed! Parts of the structure broke loose.", player.chat.getLast().getString());
            assertTrue(shows(game, "CALIBRATION FAILED"));
            // The player stood south of the core (smaller z), and is thrown further that way.
            assertEquals(!walksAway, player.getDeltaMovement().z() < 0, "case " + i);
            // The failed screen closes within 40 ticks.
            game.tick(40);
            assertNull(game.minecraft().screen);

            for (BlockPos p : gone) {
                // Parts at the controller's height are casing and all others are frame.
                game.place(p, p.getY() == C.getY() ? ModBlocks.BORE_CASING_ITEM.get() : ModBlocks.BORE_FRAME_ITEM.get());
            }
            game.tick(1);
            // Rebuilding re-forms the bore at once and asks for calibration again, which leaves it
            // ready for the next case.
            assertTrue(game.level().getBlockState(C).getValue(BoreControllerBlock.FORMED));
            assertEquals("Deep Bore formed! Use the controller to calibrate it.", player.chat.getLast().getString());
            assertEquals(BoreControllerBlockEntity.STATUS_NEED_CALIBRATE, status(game));
        }
    }

    @Test
    void hitsFromAnotherPlayerNearOrFarAreIgnored() {
        Game game = Game.start();
        Rigs.buildBore(game, C);
        game.tick(1);
        // One extra player stands two blocks from the first and the other about 20 blocks away,
        // along z.
        ServerPlayer near = game.addPlayer(2.5, 64, 0.5);
        ServerPlayer far = game.addPlayer(0.5, 64, 20.5);
        game.hold(ItemStack.EMPTY);
        game.use(C);
        int slot = awaitPrompt(game);
        // The near player sends the right slot and the far one a wrong slot. Neither counts as a
        // hit, and neither fails the run.
        Network.toServer(near, new ModNetworking.CalibrateHitPayload(C, slot));
        Network.toServer(far, new ModNetworking.CalibrateHitPayload(C, (slot + 1) % 5));
        game.tick(1);
        // The counter, the prompt and the status are all unchanged, and a real tap from the
        // calibrating player still counts.
        assertTrue(shows(game, "Hits: 0 / 8"));
        assertTrue(shows(game, LABELS.get(slot)));
        assertEquals(BoreControllerBlockEntity.STATUS_CALIBRATING, status(game));
        tap(game, slot);
        game.tick(1);
        assertTrue(shows(game, "Hits: 1 / 8"));
    }
}
