/*
 * Tests the bore controller's screen and its menu's shift-click routing. The first test builds a
 * half-charged bore with its screen open and reads the last rendered frame's strings, filled
 * rectangles and tooltip. It then adds a bit and a survey card and drives the on/off and redstone
 * buttons. The second test loads a mix of items into the menu and checks which slot each reaches
 * and that items can be shift-clicked back to the player.
 */
package dev.melriria.deepbore.menu;

import static dev.melriria.deepbore.item.ModItems.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.melriria.deepbore.Rigs;
import dev.melriria.deepbore.block.entity.BoreControllerBlockEntity;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import standin.Game;

class BoreControllerScreenTest {
    private static final BlockPos C = new BlockPos(0, 64, 4);

    /**
     * Builds a one-item stack from a registry supplier.
     */
    private static ItemStack of(Supplier<? extends Item> item) {
        return new ItemStack(item.get());
    }

    @Test
    void screenShowsTheMachineAndItsButtonsSwitchIt() {
        Game game = Game.start();
        BoreControllerBlockEntity bore = Rigs.bore(game, C, 2_500_000);
        BoreControllerScreen screen = assertInstanceOf(BoreControllerScreen.class, game.minecraft().screen);
        // Fills are recorded in absolute screen coordinates, so the expected rectangles are built
        // from the GUI's left and top.
        int left = screen.getGuiLeft(), top = screen.getGuiTop();
        GuiGraphics frame = game.lastFrame();
        // 2,500,000 FE of a 5,000,000 capacity renders as "2.5M / 5.0M FE".
        assertTrue(frame.strings().containsAll(List.of("No drill bit", "2.5M / 5.0M FE", "Bit: 0%", "Spin: 0%", "I")));
        // Half the buffer fills 39 of the gauge's 78 pixels.
        assertTrue(frame.fills.contains(new GuiGraphics.Fill(left + 221, top + 66, left + 233, top + 105, 0xFF2AD4E0)));

        Rigs.shiftIn(game, of(DRILL_BIT), of(SURVEY_CARD));
        game.tick(40);
        frame = game.lastFrame();
        // The spin percentage is the rpm divided by 10 with integer division.
        assertTrue(frame.strings().containsAll(List.of("Drilling", "Bit: 99%", "Spin: " + bore.getSpinRpm() / 10 + "%")));
        // The amber survey gauge counts down while the machine turns: 99 % of 78 pixels.
        assertTrue(frame.fills.contains(new GuiGraphics.Fill(left + 239, top + 28, left + 249, top + 105, 0xFFE0B040)));

        // The false button toggles the machine on and off; one press turns it off.
        Rigs.press(game, false);
        game.tick(1);
        assertFalse(bore.isEnabled());
        assertTrue(game.lastFrame().strings().containsAll(List.of("O", "Charging")));
        assertEquals(List.of("Off: click to start"), game.lastFrame().tooltip);
        // Each press of the redstone button advances the mode once; after three presses it is
        // "ignored".
        for (String mode : new String[] {"runs with a signal", "runs without a signal", "ignored"}) {
            Rigs.press(game, true);
            game.tick(1);
            assertEquals(List.of("Redstone: " + mode), game.lastFrame().tooltip);
        }
        assertEquals(BoreControllerBlockEntity.RS_IGNORE, bore.getRedstoneMode());
        // A second press of the on/off button turns the machine back on.
        Rigs.press(game, false);
        assertTrue(bore.isEnabled());
    }

    @Test
    void shiftClickRoutesItemsToTheirSlotsAndBack() {
        Game game = Game.start();
        // A bore with no energy, loaded with more items than the machine's slots can hold.
        Rigs.bore(game, C, 0, of(DRILL_BIT), of(DRILL_BIT_ATM), new ItemStack(SURVEY_CARD.get(), 3), of(UPGRADE_SPEED),
                of(UPGRADE_FORTUNE), of(UPGRADE_EFFICIENCY), of(UPGRADE_SPEED), of(UPGRADE_FORTUNE), of(ORE_FILTER), of(ORE_FILTER),
                new ItemStack(Items.DIRT));
        game.tick(1);
        BoreControllerMenu menu = (BoreControllerMenu) game.player().containerMenu;
        // Bit, cards, upgrades and filters go to their slots. What has no free one stays put: the
        // second bit, the fifth upgrade, the dirt.
        Item[] want = {DRILL_BIT.get(), UPGRADE_SPEED.get(), UPGRADE_FORTUNE.get(), UPGRADE_EFFICIENCY.get(), UPGRADE_SPEED.get(),
                ORE_FILTER.get(), ORE_FILTER.get(), SURVEY_CARD.get(), DRILL_BIT_ATM.get(), UPGRADE_FORTUNE.get(), Items.DIRT};
        // Pairs with want by index: slot 0 holds the bit, 10 to 13 the upgrades, 14 and 15 the
        // filters and 17 the card; 46, 52 and 19 are player slots where the leftovers stay.
        int[] at = {0, 10, 11, 12, 13, 14, 15, 17, 46, 52, 19};
        for (int i = 0; i < at.length; i++) assertTrue(menu.getSlot(at[i]).getItem().is(want[i]), "slot " + at[i]);
        // One card of the three starts the survey at once.
        assertEquals(2, menu.getSlot(17).getItem().getCount());
        // Machine items go back to the player, hotbar first.
        game.clickSlot(0, 0, true);
        game.tick(1);
        assertTrue(menu.getSlot(0).getItem().isEmpty());
        // Slot 53 is the first player slot the bit reaches on its way back.
        assertTrue(menu.getSlot(53).getItem().is(DRILL_BIT.get()));
        // The client's menu shows the same item, so the change has been synced.
        assertTrue(game.clientPlayer().containerMenu.getSlot(53).getItem().is(DRILL_BIT.get()));
    }
}
