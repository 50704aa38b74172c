/*
 * Client-only setup for the mod: the constructor subscribes private handlers to the mod event bus,
 * and each handler fills in one registration event as the loader fires it. Those handlers bind
 * menu types to screens and controller block entities to renderers, register extra standalone
 * models, and give the arbor plot a grass tint for block and item. The constructor also hooks the
 * structure hologram into level rendering on the game bus, and installs the calibrate callbacks
 * into static fields on the networking class.
 */
package dev.melriria.deepbore;

import dev.melriria.deepbore.block.ModBlockEntities;
import dev.melriria.deepbore.block.ModBlocks;
import dev.melriria.deepbore.client.ArborControllerRenderer;
import dev.melriria.deepbore.client.BoreControllerRenderer;
import dev.melriria.deepbore.client.ClientScreens;
import dev.melriria.deepbore.client.StructureHologramRenderer;
import dev.melriria.deepbore.menu.ArborControllerScreen;
import dev.melriria.deepbore.menu.BoreControllerScreen;
import dev.melriria.deepbore.menu.BoreFilterScreen;
import dev.melriria.deepbore.menu.ModMenus;
import dev.melriria.deepbore.network.ModNetworking;

import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.level.GrassColor;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * With dist set to CLIENT, this entry point is constructed only on the physical client, so a
 * dedicated server never loads the client classes imported here.
 */
@Mod(value = DeepBoreMod.MODID, dist = Dist.CLIENT)
public class DeepBoreClient {

	public DeepBoreClient(IEventBus modEventBus) {
		modEventBus.addListener(this::registerScreens);
		modEventBus.addListener(this::registerRenderers);
		modEventBus.addListener(this::registerAdditionalModels);
		modEventBus.addListener(this::registerBlockColors);
		modEventBus.addListener(this::registerItemColors);

		// In-world structure hologram.
		NeoForge.EVENT_BUS.addListener(StructureHologramRenderer::onRenderLevel);

		// Client-side calibrate handlers, set from this client-only class so common code
		// never references client classes directly.
		ModNetworking.clientOpenCalibrate = ClientScreens::openCalibrate;
		ModNetworking.clientApplyCalibrate = ClientScreens::applyCalibrate;
	}

	/**
	 * Each factory turns a menu of the given type into its matching screen whenever the server
	 * opens that menu for this player.
	 */
	private void registerScreens(RegisterMenuScreensEvent event) {
		event.register(ModMenus.BORE_CONTROLLER.get(),
				(menu, inv, title) -> new BoreControllerScreen(menu, inv, title));
		event.register(ModMenus.BORE_FILTER.get(),
				(menu, inv, title) -> new BoreFilterScreen(menu, inv, title));
		event.register(ModMenus.ARBOR_CONTROLLER.get(),
				(menu, inv, title) -> new ArborControllerScreen(menu, inv, title));
	}

	private void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// The constructor references serve as renderer providers, and a new renderer is built from
		// the context the event supplies.
		event.registerBlockEntityRenderer(ModBlockEntities.BORE_CONTROLLER.get(), BoreControllerRenderer::new);
		event.registerBlockEntityRenderer(ModBlockEntities.ARBOR_CONTROLLER.get(), ArborControllerRenderer::new);
	}

	/**
	 * Register the standalone models used by the bore and arbor controller renderers
	 * (machine body, drill bits, upgrade modules, and the arbor tree/belt/slat/mill parts).
	 */
	private void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
		// None of these models is named by a block state, so without this call they would not be
		// baked and the renderers would get the missing model.
		event.register(BoreControllerRenderer.MACHINE_MRL);
		event.register(BoreControllerRenderer.DRILL_MRL);
		event.register(BoreControllerRenderer.DRILL_ATM_MRL);
		// Every upgrade model is registered, so each upgrade module the renderer can draw has a
		// baked model.
		for (ModelResourceLocation mrl : BoreControllerRenderer.UPGRADE_MRLS) {
			event.register(mrl);
		}
		event.register(ArborControllerRenderer.TREE_MRL);
		event.register(ArborControllerRenderer.BELT_MRL);
		event.register(ArborControllerRenderer.SLAT_MRL);
		event.register(ArborControllerRenderer.MILL_MRL);
	}

	/** Tint the arbor plot block by biome grass color (like vanilla grass). */
	private void registerBlockColors(RegisterColorHandlersEvent.Block event) {
		// Level and pos are null when the block is tinted with no world context, so the lambda
		// falls back to the default grass color; tintIndex is ignored, so every tinted face gets
		// the same color.
		event.register((state, level, pos, tintIndex) -> (level != null && pos != null)
				? BiomeColors.getAverageGrassColor(level, pos)
				: GrassColor.getDefaultColor(), ModBlocks.ARBOR_PLOT.get());
	}

	/** Tint the plot item with the default grass color. */
	private void registerItemColors(RegisterColorHandlersEvent.Item event) {
		// Item stacks have no world position, so the item always uses the constant default.
		event.register((stack, tintIndex) -> GrassColor.getDefaultColor(), ModBlocks.ARBOR_PLOT.get());
	}
}
