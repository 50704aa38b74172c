/*
 * Common entry point. At construction it attaches each deferred register and listener to the mod
 * event bus and hooks the ore table to tag reloads on the game bus. It optionally enables Applied
 * Energistics 2 integration through reflection and adds the mod's blocks and items to the Redstone
 * Blocks creative tab.
 */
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
        // These calls must happen here, during mod construction, so the registers are attached
        // before the bus fires its registry events.
        ModBlocks.register(modEventBus);
        ModDataComponents.register(modEventBus);
        ModItems.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModMenus.register(modEventBus);
        ModSounds.register(modEventBus);
        ModCapabilities.register(modEventBus);
        ModNetworking.register(modEventBus);

        // Tag-update events fire on the game bus, not the mod bus, so OreTable's handler goes on
        // NeoForge.EVENT_BUS.
        NeoForge.EVENT_BUS.addListener(OreTable::onTagsUpdated);
        registerAe2(modEventBus);

        modEventBus.addListener(this::addCreative);
    }

    /** Wires the optional Applied Energistics 2 classes without hard-linking them. */
    private static void registerAe2(IEventBus modEventBus) {
        // Checking ModList first means the compat class is never loaded when ae2 is absent, so AE2
        // types it refers to are never resolved.
        if (!ModList.get().isLoaded("ae2")) {
            return;
        }
        try {
            // Looking up the class and its static register(IEventBus) by name keeps any
            // compile-time reference out of this class; any reflection failure is logged and
            // startup continues without the integration.
            Class.forName("dev.melriria.deepbore.compat.ae2.Ae2Compat")
                    .getMethod("register", IEventBus.class)
                    .invoke(null, modEventBus);
        } catch (ReflectiveOperationException e) {
            LOGGER.warn("Failed to enable AE2 integration", e);
        }
    }

    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        // Only the Redstone Blocks tab receives entries; the order of the accept calls sets their
        // order in that tab.
        if (event.getTabKey() == CreativeModeTabs.REDSTONE_BLOCKS) {
            event.accept(ModBlocks.BORE_CONTROLLER_ITEM);
            event.accept(ModBlocks.BORE_FRAME_ITEM);
            event.accept(ModBlocks.BORE_CASING_ITEM);
            event.accept(ModBlocks.BORE_ENERGY_HATCH_ITEM);
            event.accept(ModBlocks.BORE_ITEM_HATCH_ITEM);
            event.accept(ModItems.DRILL_BIT);
            event.accept(ModItems.DRILL_BIT_ATM);
            event.accept(ModItems.SURVEY_CARD);
            event.accept(ModItems.UPGRADE_SPEED);
            event.accept(ModItems.UPGRADE_FORTUNE);
            event.accept(ModItems.UPGRADE_EFFICIENCY);
            event.accept(ModItems.ORE_FILTER);
            event.accept(ModItems.BORE_BLUEPRINT);
        }
    }
}
