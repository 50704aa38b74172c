/*
 * Tests that a running bore delivers each mined ore first to an adjacent ME controller's storage,
 * then to a chest, and only then to its own output buffer. runningBore builds and calibrates a rig
 * at C and charges it. It places the ME controller three blocks east and the chest three blocks
 * west, then loads a bit, a survey card and a speed upgrade through the controller's menu. nextOre
 * ticks until delivered(), the sum over all three destinations, rises. The tests then take
 * destinations away one at a time and check where the next ore lands.
 */
package dev.melriria.deepbore.compat.ae2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melriria.deepbore.Rigs;
import dev.melriria.deepbore.block.entity.BoreControllerBlockEntity;
import dev.melriria.deepbore.item.ModItems;
import dev.melriria.deepbore.network.ModNetworking;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.junit.jupiter.api.Test;

import standin.Ae2;
import standin.Game;
import standin.MeControllerBlockEntity;

class Ae2ExportTest {
    /**
     * Controller position; every other block in the rig is placed relative to it.
     */
    private static final BlockPos C = new BlockPos(0, 64, 4);

    private Game game;
    private BoreControllerBlockEntity bore;
    private MeControllerBlockEntity me;
    private ChestBlockEntity chest;

    /** A calibrated, powered bore with bit, survey card and speed upgrade; an ME controller and a chest beside its ring. */
    private void runningBore() {
        game = Game.start("ae2");
        Rigs.buildBore(game, C);
        game.tick(1);
        assertEquals(ModNetworking.RESULT_SUCCESS, Rigs.calibrate(game, C).result());
        // Inserts 5,000,000 FE for real (simulate is false) through the energy capability exposed
        // two blocks east of the controller, on its east face.
        game.level().getCapability(Capabilities.EnergyStorage.BLOCK, C.offset(2, 0, 0), Direction.EAST).receiveEnergy(5_000_000, false);
        game.place(C.offset(3, 0, 0), Ae2.ME_CONTROLLER_ITEM);
        game.place(C.offset(-3, 0, 0), Items.CHEST);
        me = (MeControllerBlockEntity) game.level().getBlockEntity(C.offset(3, 0, 0));
        chest = (ChestBlockEntity) game.level().getBlockEntity(C.offset(-3, 0, 0));
        // With an empty hand, using the controller opens its menu, which the shift-clicks below
        // need.
        game.hold(ItemStack.EMPTY);
        game.use(C);
        game.give(new ItemStack(ModItems.DRILL_BIT.get()));
        game.give(new ItemStack(ModItems.SURVEY_CARD.get()));
        game.give(new ItemStack(ModItems.UPGRADE_SPEED.get()));
        // Shift-clicks menu slots 45, 46 and 47 once each, moving the three given items into the
        // machine's slots.
        for (int slot = 45; slot < 48; slot++) game.clickSlot(slot, 0, true);
        game.closeScreen();
        bore = (BoreControllerBlockEntity) game.level().getBlockEntity(C);
    }

    /** Ticks until one more ore has come out anywhere: ME storage, chest or the bore's output buffer. */
    private void nextOre() {
        long before = delivered();
        // Stops on the first tick where the total changes, or after 400 ticks; the assertion then
        // fails with a message instead of looping forever.
        for (int t = 0; t < 400 && delivered() == before; t++) game.tick(1);
        assertTrue(delivered() > before, "no ore came out");
    }

    private long delivered() {
        // Counts chest slots 0 to 26, all 27 slots of a single chest, and bore inventory slots 5
        // to 13 as the output buffer; both upper bounds are exclusive in count.
        return me.storage().total() + count(chest.getItems(), 0, 27) + count(bore.getInventory(), 5, 14);
    }

    private static int count(net.neoforged.neoforge.items.IItemHandler h, int from, int to) {
        int n = 0;
        for (int i = from; i < to; i++) n += h.getStackInSlot(i).getCount();
        return n;
    }

    @Test
    void runningBoreSendsItsOresIntoTheMeNetworkFirst() {
        runningBore();
        nextOre();
        assertTrue(me.storage().total() > 0);
        // Zero in both the chest and the buffer shows that the ME storage took the ore ahead of
        // them.
        assertEquals(0, count(chest.getItems(), 0, 27));
        assertEquals(0, count(bore.getInventory(), 5, 14));
    }

    @Test
    void whatTheNetworkDoesNotTakeGoesToTheChestThenTheBuffer() {
        runningBore();
        // A full storage takes nothing: the ore goes on to the chest.
        me.storage().setCapacity(0);
        nextOre();
        assertEquals(0, me.storage().total());
        int inChest = count(chest.getItems(), 0, 27);
        assertTrue(inChest > 0);
        // An inactive node counts as no network.
        me.storage().setCapacity(Long.MAX_VALUE);
        me.setActive(false);
        nextOre();
        assertEquals(0, me.storage().total());
        // Compared with the earlier chest count, because the chest already holds the ore from the
        // full-storage case.
        assertTrue(count(chest.getItems(), 0, 27) > inChest);
        // With neither a host nor a chest beside it, the bore keeps its ores in its buffer.
        game.breakBlock(C.offset(3, 0, 0));
        game.breakBlock(C.offset(-3, 0, 0));
        // Waits on the buffer count alone, which starts at zero, for up to 400 ticks.
        for (int t = 0; t < 400 && count(bore.getInventory(), 5, 14) == 0; t++) game.tick(1);
        assertTrue(count(bore.getInventory(), 5, 14) > 0);
    }
}
