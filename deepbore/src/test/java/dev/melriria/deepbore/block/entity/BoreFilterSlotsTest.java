/*
 * Checks how ore filters limit what a bore produces, in two ways. The first test builds filters
 * through each filter's own screen, loads them into a calibrated and powered controller, and then
 * reads the controller's output and the preview rows on the client copy. The remaining tests build
 * filter stacks directly and call OreTable.rollFiltered from a fixed seed. They compare the sets
 * of items that come out, with allow, deny and empty cases.
 */
package dev.melriria.deepbore.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melriria.deepbore.Rigs;
import dev.melriria.deepbore.item.BoreFilterData;
import dev.melriria.deepbore.item.BoreFilterItem;
import dev.melriria.deepbore.item.ModItems;
import dev.melriria.deepbore.util.OreTable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

import standin.Game;

class BoreFilterSlotsTest {

    /** Sets up a new filter in a hotbar slot through its own screen: lists the items, then picks the mode. */
    private static void setUpFilter(Game game, int hotbar, boolean blacklist, Item... items) {
        // The filter must be the held item so that useItem opens its screen. Each item is first
        // placed in hotbar slot 8 and then shift-clicked into the list through menu slot 40.
        game.select(hotbar);
        game.hold(new ItemStack(ModItems.ORE_FILTER.get()));
        game.useItem();
        for (Item item : items) {
            game.player().getInventory().setItem(8, new ItemStack(item));
            game.clickSlot(40, 0, true);
        }
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) game.minecraft().screen;
        // The filter starts as a whitelist. One click at offset (88, 24) inside the screen
        // switches it to a blacklist.
        if (blacklist) game.clickScreen(screen.getGuiLeft() + 88, screen.getGuiTop() + 24, 0);
        game.closeScreen();
        // Clears the scratch slot so the last listed item does not stay in the player's inventory.
        game.player().getInventory().setItem(8, ItemStack.EMPTY);
    }

    @Test
    void filtersInTheControllerRestrictWhatTheBoreRollsAndShowOnItsDisplay() {
        Game game = Game.start();
        BlockPos c = new BlockPos(0, 64, 5);
        Rigs.buildBore(game, c);
        game.tick(1);
        Rigs.calibrate(game, c);
        // Slot 0 allows diamond, emerald and coal, and slot 1 denies emerald and coal, so diamond
        // is the only item that can pass. Slot 2 holds an empty whitelist.
        setUpFilter(game, 0, false, Items.DIAMOND, Items.EMERALD, Items.COAL);
        setUpFilter(game, 1, true, Items.EMERALD, Items.COAL);
        setUpFilter(game, 2, false);
        game.player().getInventory().setItem(3, new ItemStack(ModItems.DRILL_BIT.get()));
        game.player().getInventory().setItem(4, new ItemStack(ModItems.SURVEY_CARD.get()));
        // Slot 5 is empty, so using the controller opens its menu and does not place an item.
        game.select(5);
        game.use(c);
        // Shift-clicks menu slots 45 to 49, which moves the five prepared stacks into the
        // controller.
        for (int slot = 45; slot <= 49; slot++) game.clickSlot(slot, 0, true);
        game.closeScreen();
        game.level().getCapability(Capabilities.EnergyStorage.BLOCK, c.offset(2, 0, 0), Direction.EAST).receiveEnergy(1_000_000, false);

        IItemHandler out = game.level().getCapability(Capabilities.ItemHandler.BLOCK, c, null);
        // Waits at most 400 ticks for the first ore, so a bore that never produces makes the test
        // fail instead of hang.
        for (int t = 0; t < 400 && out.getStackInSlot(0).isEmpty(); t++) game.tick(1);
        assertEquals(Items.DIAMOND, out.getStackInSlot(0).getItem());

        // The client's copy lists each non-empty filter with its mode.
        List<BoreControllerBlockEntity.FilterPreviewRow> rows =
                ((BoreControllerBlockEntity) game.clientLevel().getBlockEntity(c)).getFilterPreviewRows();
        // Only two rows appear because the empty filter from hotbar slot 2 gets no row.
        assertEquals(2, rows.size());
        assertEquals(List.of(false, true), rows.stream().map(BoreControllerBlockEntity.FilterPreviewRow::blacklist).toList());
        assertEquals(List.of(Items.DIAMOND, Items.EMERALD, Items.COAL), rows.get(0).items().stream().map(ItemStack::getItem).toList());
        assertEquals(List.of(Items.EMERALD, Items.COAL), rows.get(1).items().stream().map(ItemStack::getItem).toList());
    }

    private static ItemStack filter(boolean blacklist, Item... items) {
        ItemStack stack = new ItemStack(ModItems.ORE_FILTER.get());
        BoreFilterItem.setData(stack, new BoreFilterData(blacklist, Arrays.stream(items).map(BuiltInRegistries.ITEM::getKey).toList()));
        return stack;
    }

    /** What 400 rolls with these filters give; air stands for a roll that gave nothing. */
    private static Set<Item> rolls(Game game, ItemStack... filters) {
        // The fixed seed 7 makes every call draw the same 400 numbers, so sets from different
        // filter lists can be compared directly.
        RandomSource random = RandomSource.create(7);
        Set<Item> seen = new HashSet<>();
        for (int i = 0; i < 400; i++) seen.add(OreTable.rollFiltered(game.level(), random, List.of(filters)).getItem());
        return seen;
    }

    @Test
    void whitelistsAndPlainItemsAllowBlacklistsDenyAndDenyWins() {
        Game game = Game.start();
        Set<Item> all = rolls(game);
        // With no filters, the rolls must cover more than 8 distinct items and never come out
        // empty, or the later comparisons would prove little.
        assertTrue(all.size() > 8 && !all.contains(Items.AIR));
        // Empty filters, of either mode, change nothing.
        assertEquals(all, rolls(game, filter(false), filter(true)));
        // Allows add up across whitelists and plain items.
        assertEquals(Set.of(Items.DIAMOND), rolls(game, new ItemStack(Items.DIAMOND, 5)));
        assertEquals(Set.of(Items.DIAMOND, Items.EMERALD, Items.COAL),
                rolls(game, filter(false, Items.DIAMOND, Items.EMERALD), new ItemStack(Items.COAL)));
        // A blacklist takes its items out of the rest.
        Set<Item> withoutCoal = new HashSet<>(all);
        withoutCoal.remove(Items.COAL);
        assertEquals(withoutCoal, rolls(game, filter(true, Items.COAL)));
        // Deny wins over allow, in any order.
        assertEquals(Set.of(Items.DIAMOND), rolls(game, filter(true, Items.EMERALD), filter(false, Items.DIAMOND, Items.EMERALD)));
        // Filters that exclude everything produce nothing.
        assertEquals(Set.of(Items.AIR), rolls(game, filter(false, Items.COAL), filter(true, Items.COAL)));
        // Stone never appears in the unfiltered rolls, so allowing only stone leaves nothing to
        // roll.
        assertEquals(Set.of(Items.AIR), rolls(game, new ItemStack(Items.STONE)));
        // Blacklisting every item seen without filters empties the result.
        assertEquals(Set.of(Items.AIR), rolls(game, filter(true, all.toArray(Item[]::new))));
    }
}
