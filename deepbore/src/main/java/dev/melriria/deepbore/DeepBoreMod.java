package dev.melriria.deepbore;

import com.mojang.logging.LogUtils;

import dev.melriria.deepbore.block.ModBlockEntities;
import dev.melriria.deepbore.block.ModBlocks;
import dev.melriria.deepbore.item.ModDataComponents;
import dev.melriria.deepbore.item.ModItems;
import dev.melriria.deepbore.menu.ModMenus;
import dev.melriria.deepbore.network.ModNetworking;
import dev.melriria.deepbore.util.OreTable;

import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

import org.slf4j.Logger;

@Mod(DeepBoreMod.MODID)
public class DeepBoreMod {

	public static final String MODID = "deepbore";
	public static final Logger LOGGER = LogUtils.getLogger();

	public DeepBoreMod(IEventBus modEventBus) {
		// Blocks are registered before items and block entities, which are listed after it and
		// refer to the block holders.
		ModBlocks.register(modEventBus);
		ModDataComponents.register(modEventBus);
		ModItems.register(modEventBus);
		ModBlockEntities.register(modEventBus);
		ModMenus.register(modEventBus);
		ModSounds.register(modEventBus);
		ModCapabilities.register(modEventBus);
		ModNetworking.register(modEventBus);

		// Let the ore table react to tag updates.
		NeoForge.EVENT_BUS.addListener(OreTable::onTagsUpdated);

		// AE2 is an optional integration: its compat class is loaded reflectively only
		// when AE2 is present, so this mod has no hard dependency on it.
		registerAe2(modEventBus);
		// The FramedBlocks-on-Create compat is likewise loaded only when both Create and
		// FramedBlocks are present, so neither is a hard dependency of DeepBore.
		registerFramedContraptions(modEventBus);

		modEventBus.addListener(this::addCreative);
	}

	/** Wire Create contraption camo refill for FramedBlocks without a hard class dependency. */
	private static void registerFramedContraptions(IEventBus modEventBus) {
		// Both mods are required; if either is missing the compat class is never loaded.
		if (!ModList.get().isLoaded("create") || !ModList.get().isLoaded("framedblocks")) {
			return;
		}
		try {
			// Named as a string so the compat class is loaded only after both mods are confirmed
			// present; a direct reference would make Create and FramedBlocks classes required.
			Class.forName("dev.melriria.deepbore.compat.create.FramedContraptionCompat")
					.getMethod("register", IEventBus.class).invoke(null, modEventBus);
		} catch (ReflectiveOperationException e) {
			// A reflective failure is logged and ignored, so the mod still loads without this
			// integration.
			LOGGER.warn("Failed to enable FramedBlocks-on-Create camo refill", e);
		}
	}

	private static void registerAe2(IEventBus modEventBus) {
		if (!ModList.get().isLoaded("ae2")) {
			return;
		}
		try {
			// Loaded by name only when AE2 is present, so AE2 classes are never touched otherwise.
			Class.forName("dev.melriria.deepbore.compat.ae2.Ae2Compat")
					.getMethod("register", IEventBus.class).invoke(null, modEventBus);
		} catch (ReflectiveOperationException e) {
			LOGGER.warn("Failed to enable AE2 integration", e);
		}
	}

	private void addCreative(BuildCreativeModeTabContentsEvent event) {
		// Everything is added to the vanilla redstone tab; other tabs get no entries.
		if (event.getTabKey() == CreativeModeTabs.REDSTONE_BLOCKS) {
			event.accept(ModBlocks.BORE_CONTROLLER_ITEM);
			event.accept(ModBlocks.BORE_FRAME_ITEM);
			event.accept(ModBlocks.BORE_CASING_ITEM);
			event.accept(ModBlocks.BORE_ENERGY_HATCH_ITEM);
			event.accept(ModBlocks.BORE_ITEM_HATCH_ITEM);
			event.accept(ModItems.DRILL_BIT);
			event.accept(ModItems.DRILL_BIT_ATM);
			event.accept(ModItems.SURVEY_CARD);

			// Upgrades + modules.
			event.accept(ModItems.UPGRADE_SPEED);
			event.accept(ModItems.UPGRADE_FORTUNE);
			event.accept(ModItems.UPGRADE_EFFICIENCY);
			event.accept(ModItems.ORE_FILTER);
			event.accept(ModItems.BORE_BLUEPRINT);

			// Arbor cluster.
			event.accept(ModBlocks.ARBOR_CONTROLLER_ITEM);
			event.accept(ModBlocks.ARBOR_FRAME_ITEM);
			event.accept(ModBlocks.ARBOR_CASING_ITEM);
			event.accept(ModBlocks.ARBOR_ENERGY_HATCH_ITEM);
			event.accept(ModBlocks.ARBOR_ITEM_HATCH_ITEM);
			event.accept(ModBlocks.ARBOR_PLOT_ITEM);
			event.accept(ModItems.ARBOR_AXE);
			event.accept(ModItems.ARBOR_AXE_ATM);
			event.accept(ModItems.ARBOR_BLUEPRINT);
		}
	}
}
