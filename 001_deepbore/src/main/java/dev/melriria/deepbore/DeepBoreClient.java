/*
 * Client-only entry point that hooks the mod's menu screens, the controller block-entity renderer
 * and extra models into mod-bus registration events. It also subscribes the structure hologram
 * drawing to the game event bus and fills two static callbacks on ModNetworking with ClientScreens
 * methods. Because of dist = Dist.CLIENT the loader constructs it only on the client, so client
 * classes referenced here are not touched on a dedicated server.
 */
package dev.melriria.deepbore;

import dev.melriria.deepbore.block.ModBlockEntities;
import dev.melriria.deepbore.client.BoreControllerRenderer;
import dev.melriria.deepbore.client.ClientScreens;
import dev.melriria.deepbore.client.StructureHologramRenderer;
import dev.melriria.deepbore.menu.BoreControllerScreen;
import dev.melriria.deepbore.menu.BoreFilterScreen;
import dev.melriria.deepbore.menu.ModMenus;
import dev.melriria.deepbore.network.ModNetworking;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = DeepBoreMod.MODID, dist = Dist.CLIENT)
public class DeepBoreClient {

    public DeepBoreClient(IEventBus modEventBus) {
        modEventBus.addListener(this::registerScreens);
        modEventBus.addListener(this::registerRenderers);
        modEventBus.addListener(this::registerAdditionalModels);
        NeoForge.EVENT_BUS.addListener(StructureHologramRenderer::onRenderLevel);
        // Assigning the ModNetworking callbacks from this client-only constructor lets shared
        // networking code reach ClientScreens through plain fields without naming client classes.
        ModNetworking.clientOpenCalibrate = ClientScreens::openCalibrate;
        ModNetworking.clientApplyCalibrate = ClientScreens::applyCalibrate;
    }

    private void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.BORE_CONTROLLER.get(),
                (menu, inventory, title) -> new BoreControllerScreen(menu, inventory, title));
        event.register(ModMenus.BORE_FILTER.get(),
                (menu, inventory, title) -> new BoreFilterScreen(menu, inventory, title));
    }

    private void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.BORE_CONTROLLER.get(),
                BoreControllerRenderer::new);
    }

    // Register the standalone models drawn by the controller renderer.
    private void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
        // Registering these models loads them even though no block state refers to them, which the
        // controller renderer relies on to draw the machine, both drill variants and every entry
        // of UPGRADE_MRLS.
        event.register(BoreControllerRenderer.MACHINE_MRL);
        event.register(BoreControllerRenderer.DRILL_MRL);
        event.register(BoreControllerRenderer.DRILL_ATM_MRL);
        for (var mrl : BoreControllerRenderer.UPGRADE_MRLS) {
            event.register(mrl);
        }
    }
}
