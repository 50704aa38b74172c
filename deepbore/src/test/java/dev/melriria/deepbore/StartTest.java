package dev.melriria.deepbore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melriria.deepbore.block.ModBlocks;
import dev.melriria.deepbore.item.ModItems;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Game;

class StartTest {

    /**
     * Only ids in the deepbore namespace are counted, so vanilla entries do not change the totals.
     */
    private static long count(Iterable<ResourceLocation> ids) {
        long n = 0;
        for (ResourceLocation id : ids) if (id.getNamespace().equals("deepbore")) n++;
        return n;
    }

    @Test
    void commonStartRegistersEverythingAndFillsTheRedstoneTab() {
        // This boots the game and must run before any registry is read.
        Game.start();
        assertEquals(List.of("deepbore"), Game.modIds());
        assertEquals(11, count(BuiltInRegistries.BLOCK.keySet()));
        assertEquals(22, count(BuiltInRegistries.ITEM.keySet()));
        assertEquals(2, count(BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet()));
        assertEquals(3, count(BuiltInRegistries.MENU.keySet()));
        assertEquals(3, count(BuiltInRegistries.SOUND_EVENT.keySet()));
        assertTrue(BuiltInRegistries.DATA_COMPONENT_TYPE.containsKey(ResourceLocation.fromNamespaceAndPath("deepbore", "ore_filter")));
        // This means the networking setup reported five registered payload types.
        assertTrue(Game.report().contains("5 payloads"));

        CreativeModeTab redstone = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.withDefaultNamespace("redstone_blocks"));
        List<ItemStack> entries = redstone.getDisplayItems();
        // The tab holds 22 entries, the same as the 22 registered items. Its order is checked at
        // both ends.
        assertEquals(22, entries.size());
        assertEquals(ModBlocks.BORE_CONTROLLER_ITEM.get(), entries.get(0).getItem());
        assertEquals(ModItems.ARBOR_BLUEPRINT.get(), entries.get(21).getItem());
    }
}
