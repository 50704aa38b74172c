/*
 * Checks what client start-up registers. That covers screens for three menus, renderers for two
 * block entities, a loaded model for each renderer, colour handlers for the arbor plot block and
 * item, and both client calibration hooks. It then places a bore controller and opens its menu
 * from the server player. The client must at once hold the matching menu and screen, which draws
 * text on the next tick and stays open.
 */
package dev.melriria.deepbore.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melriria.deepbore.block.ModBlockEntities;
import dev.melriria.deepbore.block.ModBlocks;
import dev.melriria.deepbore.block.entity.BoreControllerBlockEntity;
import dev.melriria.deepbore.menu.BoreControllerMenu;
import dev.melriria.deepbore.menu.BoreControllerScreen;
import dev.melriria.deepbore.menu.ModMenus;
import dev.melriria.deepbore.network.ModNetworking;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

import standin.Game;

class ClientStartTest {

    @Test
    void clientStartRegistersScreensRenderersModelsColoursAndHooks() {
        Game game = Game.start();
        Minecraft mc = game.minecraft();
        assertTrue(mc.menuScreens.keySet().containsAll(java.util.List.of(ModMenus.BORE_CONTROLLER.get(),
                ModMenus.BORE_FILTER.get(), ModMenus.ARBOR_CONTROLLER.get())));
        assertTrue(mc.blockEntityRenderers.keySet().containsAll(java.util.List.of(ModBlockEntities.BORE_CONTROLLER.get(),
                ModBlockEntities.ARBOR_CONTROLLER.get())));
        // A model that failed to load comes back as the missing model, so comparing by reference
        // shows that the renderer's model loaded.
        assertTrue(mc.getModelManager().getModel(BoreControllerRenderer.MACHINE_MRL) != mc.getModelManager().getMissingModel());
        assertTrue(mc.getModelManager().getModel(ArborControllerRenderer.TREE_MRL) != mc.getModelManager().getMissingModel());
        assertNotNull(mc.blockColors.get(ModBlocks.ARBOR_PLOT.get()));
        assertNotNull(mc.itemColors.get(ModBlocks.ARBOR_PLOT_ITEM.get()));
        // Both calibration hooks must be set for the client to open the calibrate screen and apply
        // its results.
        assertTrue(ModNetworking.clientOpenCalibrate != null && ModNetworking.clientApplyCalibrate != null);

        // The server opens the controller's menu; the client gets its menu and screen.
        BlockPos pos = new BlockPos(0, 64, 3);
        game.place(pos, ModBlocks.BORE_CONTROLLER_ITEM.get());
        game.tick(1);
        BoreControllerBlockEntity controller = (BoreControllerBlockEntity) game.level().getBlockEntity(pos);
        // The menu is opened on the server side, and the client screen is expected without any
        // tick in between.
        game.player().openMenu(controller, pos);
        BoreControllerScreen screen = assertInstanceOf(BoreControllerScreen.class, mc.screen);
        assertInstanceOf(BoreControllerMenu.class, game.clientPlayer().containerMenu);
        game.tick(1);
        // At least one text is drawn once the screen has rendered a frame.
        assertTrue(game.lastFrame().texts.size() > 0);
        assertEquals(screen, mc.screen);
    }
}
