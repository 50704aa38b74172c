package dev.melriria.deepbore.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melriria.deepbore.item.BoreFilterData;
import dev.melriria.deepbore.item.BoreFilterItem;
import dev.melriria.deepbore.item.ModItems;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.Test;

import standin.Game;

class BoreFilterMenuTest {

    /**
     * The items stored on the filter stack, in their saved order.
     */
    private static List<Item> listed(ItemStack filter) {
        return BoreFilterItem.getData(filter).asStacks().stream().map(ItemStack::getItem).toList();
    }

    /**
     * Menu slots 0 to 4 are the five ghosts. 5 to 31 are the main inventory and 32 to 40 the
     * hotbar, so 32 is inventory slot 0.
     */
    private static List<Item> ghosts(AbstractContainerMenu menu) {
        return menu.slots.subList(0, 5).stream().map(s -> s.getItem().getItem()).toList();
    }

    private static BoreFilterScreen screen(Game game) {
        return assertInstanceOf(BoreFilterScreen.class, game.minecraft().screen);
    }

    /** Points at a slot of the open screen and renders a frame. */
    private static List<String> hover(Game game, int slotIndex) {
        Slot slot = screen(game).getMenu().getSlot(slotIndex);
        // The +8 points at the centre of the 16-pixel slot.
        game.moveMouse(screen(game).getGuiLeft() + slot.x + 8, screen(game).getGuiTop() + slot.y + 8);
        game.tick(1);
        return game.lastFrame().tooltip;
    }

    private static void clickMode(Game game) {
        // The mode button sits at (88, 24) from the screen's top left corner.
        game.clickScreen(screen(game).getGuiLeft() + 88, screen(game).getGuiTop() + 24, 0);
    }

    @Test
    void usingTheFilterOpensItsScreenWhereGhostsAndModeAreSetAndKeptOnTheItem() {
        Game game = Game.start();
        game.give(new ItemStack(ModItems.ORE_FILTER.get()));
        game.give(new ItemStack(Items.RAW_IRON, 20));
        game.give(new ItemStack(Items.DIAMOND, 3));
        game.useItem();
        BoreFilterMenu server = assertInstanceOf(BoreFilterMenu.class, game.player().containerMenu);
        assertInstanceOf(BoreFilterMenu.class, screen(game).getMenu());
        assertEquals(List.of("Ore Filter", "Mode: Whitelist", "No ores set", "Use to edit. Put it in a Deep Bore filter slot."),
                hover(game, 32));

        // Raw iron on the cursor stamps a one-item ghost and stays on the cursor.
        game.clickSlot(33, 0, false);
        // Slot 33 is inventory slot 1, the raw iron. The click on ghost 0 must not take any of the
        // 20.
        game.clickSlot(0, 0, false);
        assertEquals(20, server.getCarried().getCount());
        // This puts the raw iron back into its own slot.
        game.clickSlot(33, 0, false);
        // Shift-clicking the diamonds lists them in the next ghost slot and leaves them in place.
        game.clickSlot(34, 0, true);
        assertEquals(3, game.player().getInventory().getItem(2).getCount());
        // One click moves the filter from whitelist to blacklist. The tooltip below is read after
        // the change.
        clickMode(game);
        List<String> tooltip = hover(game, 32);

        ItemStack filter = game.player().getInventory().getItem(0);
        assertEquals(new BoreFilterData(true, List.of(BuiltInRegistries.ITEM.getKey(Items.RAW_IRON),
                BuiltInRegistries.ITEM.getKey(Items.DIAMOND))), BoreFilterItem.getData(filter));
        assertEquals(List.of(Items.RAW_IRON, Items.DIAMOND, Items.AIR, Items.AIR, Items.AIR), ghosts(server));
        assertEquals(ghosts(server), ghosts(screen(game).getMenu()));
        assertTrue(server.isBlacklist() && screen(game).getMenu().isBlacklist());
        assertTrue(game.lastFrame().strings().contains("Blacklist"));
        // With two ghosts set, the frame holds exactly two "X" strings.
        assertEquals(2, game.lastFrame().strings().stream().filter("X"::equals).count());
        assertEquals(List.of("Ore Filter", "Mode: Blacklist", " - Raw Iron", " - Diamond",
                "Use to edit. Put it in a Deep Bore filter slot."), tooltip);

        game.closeScreen();
        game.tick(1);
        assertNull(game.minecraft().screen);
        // Reopened, the client's screen is built from the client's copy of the item.
        game.useItem();
        game.tick(1);
        assertEquals(ghosts(server), ghosts(screen(game).getMenu()));
        assertTrue(game.lastFrame().strings().contains("Blacklist"));
        game.closeScreen();

        // Saved and loaded; a saved list longer than five shows only five entries.
        CompoundTag saved = (CompoundTag) filter.save(game.registryAccess());
        assertEquals(BoreFilterItem.getData(filter), BoreFilterItem.getData(ItemStack.parseOptional(game.registryAccess(), saved)));
        // The list sits under components / "deepbore:ore_filter" / "items" in the saved tag.
        ListTag ids = (ListTag) saved.getCompound("components").getCompound("deepbore:ore_filter").get("items");
        // Five ids added to the two saved ones make seven.
        for (String id : List.of("coal", "emerald", "quartz", "raw_gold", "redstone")) ids.add(StringTag.valueOf("minecraft:" + id));
        ItemStack loaded = ItemStack.parseOptional(game.registryAccess(), saved);
        // Loading keeps all seven entries; only the tooltip is cut.
        assertEquals(7, listed(loaded).size());
        List<String> lines = loaded.getTooltipLines(Item.TooltipContext.EMPTY, TooltipFlag.NORMAL).stream().map(c -> c.getString()).toList();
        // The tooltip has 1 name line, 1 mode line, 5 entries and 1 usage line, which makes 8.
        // Index 6 is the fifth entry, quartz.
        assertEquals(8, lines.size());
        assertEquals(" - Nether Quartz", lines.get(6));
    }

    @Test
    void ghostSlotsStampAndClearButNeverTakeTheFilterOrItsSlot() {
        Game game = Game.start();
        // The filter used here is in the offhand. The second filter lands in hotbar slot 0, menu
        // slot 32.
        game.player().setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.ORE_FILTER.get()));
        game.give(new ItemStack(ModItems.ORE_FILTER.get()));
        List<Item> ores = List.of(Items.COAL, Items.DIAMOND, Items.EMERALD, Items.RAW_GOLD, Items.REDSTONE, Items.LAPIS_LAZULI);
        // The ores fill inventory slots 1 to 6, which are menu slots 33 to 38, four of each.
        for (Item ore : ores) game.give(new ItemStack(ore, 4));
        game.useItem(InteractionHand.OFF_HAND);
        BoreFilterMenu server = assertInstanceOf(BoreFilterMenu.class, game.player().containerMenu);
        // This stack is read after each click, so edits must show on the held item itself.
        ItemStack offhand = game.player().getOffhandItem();

        // With coal on the cursor: a left click stamps, a right click clears; the cursor keeps its four.
        game.clickSlot(33, 0, false);
        game.clickSlot(0, 0, false);
        assertEquals(List.of(Items.COAL), listed(offhand));
        game.clickSlot(0, 1, false);
        assertEquals(List.of(), listed(offhand));
        assertEquals(4, server.getCarried().getCount());
        game.clickSlot(0, 0, false);
        // This returns the coal to its slot before the empty-cursor click.
        game.clickSlot(33, 0, false);
        // A click with an empty cursor clears.
        game.clickSlot(0, 0, false);
        assertEquals(List.of(), listed(offhand));

        // The other filter, on the cursor or shift-clicked, is never listed.
        game.clickSlot(33, 0, true);
        // The shift-click above listed coal. Slot 32 can be picked up because the screen was
        // opened from the offhand.
        game.clickSlot(32, 0, false);
        assertTrue(server.getCarried().is(ModItems.ORE_FILTER.get()));
        // With a filter on the cursor, ghosts 0 and 1 stay as they are.
        game.clickSlot(0, 0, false);
        game.clickSlot(1, 0, false);
        game.clickSlot(32, 0, false);
        game.clickSlot(32, 0, true);
        assertEquals(List.of(Items.COAL), listed(offhand));

        // Shift-clicks: a listed item is not listed twice; past five slots nothing is added and nothing taken.
        for (int slot = 33; slot <= 38; slot++) game.clickSlot(slot, 0, true);
        assertEquals(ores.subList(0, 5), listed(offhand));
        // Inventory slots 1 to 6 still hold four each, so nothing was taken.
        for (int i = 1; i <= 6; i++) assertEquals(4, game.player().getInventory().getItem(i).getCount());
        // Shift-clicking a ghost clears it; the item keeps the rest in order.
        game.clickSlot(2, 0, true);
        assertEquals(List.of(Items.COAL, Items.DIAMOND, Items.RAW_GOLD, Items.REDSTONE), listed(offhand));
        game.tick(1);
        assertEquals(ghosts(server), ghosts(screen(game).getMenu()));

        // The mode button flips both sides each time.
        clickMode(game);
        // The second click brings the mode back to whitelist.
        clickMode(game);
        assertFalse(BoreFilterItem.getData(offhand).blacklist() || server.isBlacklist() || screen(game).getMenu().isBlacklist());
        game.closeScreen();

        // Opened from the hotbar, the filter's own slot cannot be picked up or shift-clicked.
        game.select(0);
        // This opens the filter held in hotbar slot 0, which shows as menu slot 32.
        game.useItem();
        game.clickSlot(32, 0, false);
        game.clickSlot(32, 0, true);
        assertTrue(game.player().containerMenu.getCarried().isEmpty());
        assertTrue(game.player().getInventory().getItem(0).is(ModItems.ORE_FILTER.get()));
    }
}
