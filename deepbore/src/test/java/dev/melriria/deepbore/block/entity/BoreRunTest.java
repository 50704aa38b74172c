/*
 * Runs a bore from start to finish through the Rigs helpers and checks the numbers each phase
 * produces. These cover drill-step and spin costs, survey ticks, bit wear, upgrade multipliers,
 * where finished ore goes, redstone gating, status texts, tag reloads, capabilities exposed by
 * parts, damage to entities in the drill column, and drops. The small helpers read state back out:
 * output adds up controller slots 5 to 13, cost measures one tick's energy drain, and pings counts
 * ORE_PING sounds, which the tests use as a count of ore rolls.
 */
package dev.melriria.deepbore.block.entity;

import static dev.melriria.deepbore.item.ModItems.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.melriria.deepbore.ModSounds;
import dev.melriria.deepbore.Rigs;
import dev.melriria.deepbore.block.BoreControllerBlock;
import dev.melriria.deepbore.block.BoreStructureBlock;
import dev.melriria.deepbore.item.BoreFilterData;
import dev.melriria.deepbore.item.BoreFilterItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

import standin.Game;

class BoreRunTest {
    private static final BlockPos C = new BlockPos(0, 64, 4);

    private static ItemStack of(Supplier<? extends Item> item) {
        return new ItemStack(item.get());
    }

    private static boolean shows(Game game, String text) {
        return game.lastFrame().strings().contains(text);
    }

    private static long pings(Game game) {
        return game.level().sounds.stream().filter(s -> s.sound() == ModSounds.ORE_PING.get()).count();
    }

    private static int output(BoreControllerBlockEntity bore) {
        int n = 0;
        // Slots 5 to 13 make up the nine-slot output buffer.
        for (int i = 5; i < 14; i++) n += bore.getInventory().getStackInSlot(i).getCount();
        return n;
    }

    private static int cost(Game game, BoreControllerBlockEntity bore) {
        int before = bore.getEnergyStored();
        game.tick(1);
        return before - bore.getEnergyStored();
    }

    @Test
    void miningRunDrillsSpinsUpAndRollsOre() {
        Game game = Game.start();
        BoreControllerBlockEntity bore = Rigs.bore(game, C, 0, of(SURVEY_CARD), of(SURVEY_CARD));
        // Only 5,000,000 of the 6,000,000 offered are accepted, which is the full buffer for a
        // bore that starts empty.
        assertEquals(5_000_000, game.level().getCapability(Capabilities.EnergyStorage.BLOCK, C.below(2), Direction.UP)
                .receiveEnergy(6_000_000, false));
        game.tick(5);
        // The survey counts only while the machine turns, from the tick after the first step.
        assertEquals(12000, bore.getSurveyTicksLeft());
        Rigs.shiftIn(game, of(DRILL_BIT));
        // The drill deploys one step per tick at 4000 FE each and reaches RUNNING after 64 steps.
        // This costs 256,000 FE.
        assertEquals(64, Rigs.tickUntil(game, () -> bore.getPhase() == BorePhase.RUNNING, 100));
        assertEquals(5_000_000 - 64 * 4000, bore.getEnergyStored());
        // 64 steps cost 63 survey ticks because the first step does not count.
        assertEquals(12000 - 63, bore.getSurveyTicksLeft());
        // The bit wears 2 every 8 steps, so 64 / 8 × 2 = 16 damage.
        assertEquals(16, bore.getInventory().getStackInSlot(0).getDamageValue());
        Rigs.tickUntil(game, () -> bore.getSpinRpm() >= 280, 100);
        assertEquals(64, bore.getDrillDeploy());
        int energy = bore.getEnergyStored();
        // The tick that brings the spin to 280 counts too.
        int ticks = Rigs.tickUntil(game, () -> output(bore) > 0, 200);
        // The tick that reaches 280 rpm is not counted in the return value, so it is added back.
        // Spinning at 650 FE per tick, the first ore arrives 160 ticks after full spin.
        assertEquals(160, ticks + 1);
        assertEquals(energy - ticks * 650, bore.getEnergyStored());
        // The first roll adds 1 wear, taking 16 to 17.
        assertEquals(17, bore.getInventory().getStackInSlot(0).getDamageValue());
    }

    @Test
    void upgradesScaleTheCostsAndTheRate() {
        Game game = Game.start();
        BoreControllerBlockEntity bore = Rigs.bore(game, C, 5_000_000, of(DRILL_BIT), of(SURVEY_CARD),
                of(UPGRADE_EFFICIENCY), of(UPGRADE_SPEED));
        // The efficiency upgrade scales a 4000 FE drill step by 0.75, giving 3000.
        assertEquals(3000, cost(game, bore));
        Rigs.tickUntil(game, () -> bore.getPhase() == BorePhase.RUNNING, 100);
        assertEquals(5_000_000 - 64 * 3000, bore.getEnergyStored());
        Rigs.tickUntil(game, () -> bore.getSpinRpm() >= 280, 100);
        // The speed upgrade halves the time to first ore, from 160 ticks to 80.
        assertEquals(80, Rigs.tickUntil(game, () -> output(bore) > 0, 200) + 1);
        // 650 × 1.5 × 0.75 = 731.25, which rounds to 731. Fortune then adds × 1.25, giving 913.75
        // and so 914.
        assertEquals(731, cost(game, bore)); // 650 x 1.5 x 0.75
        Rigs.shiftIn(game, of(UPGRADE_FORTUNE));
        assertEquals(914, cost(game, bore)); // x 1.25
        game.clickSlot(10, 0, true); // efficiency out
        // With efficiency removed, 650 × 1.5 × 1.25 = 1218.75, which rounds to 1219.
        assertEquals(1219, cost(game, bore));
        // Fortune makes some rolls pairs.
        long pings = pings(game);
        int items = output(bore);
        Rigs.tickUntil(game, () -> pings(game) == pings + 6, 1500);
        int made = output(bore) - items;
        // Each ping is one roll. Six rolls with no pairs would give 6 items and all pairs would
        // give 12, so the result must fall strictly between.
        assertTrue(made > 6 && made < 12, "6 rolls gave " + made);
    }

    @Test
    void oreGoesToNeighboursInOrderThenTheBufferThenWaits() {
        Game game = Game.start();
        // The controller's own neighbours are all parts; the ring is scanned from (-2, -2) to (2, 2).
        BlockPos first = C.offset(-2, -1, -2);
        BlockPos last = C.offset(3, 0, 2);
        game.place(last, Items.CHEST);
        game.place(first, Items.CHEST);
        BoreControllerBlockEntity bore = Rigs.bore(game, C, 5_000_000, of(DRILL_BIT), of(SURVEY_CARD), of(UPGRADE_SPEED));
        IItemHandler a = game.level().getCapability(Capabilities.ItemHandler.BLOCK, first, null);
        IItemHandler b = game.level().getCapability(Capabilities.ItemHandler.BLOCK, last, null);
        Rigs.tickUntil(game, () -> pings(game) > 0, 400);
        // While a neighbouring chest can take ore, nothing stays in the controller's buffer.
        assertTrue(!a.getStackInSlot(0).isEmpty() && b.getStackInSlot(0).isEmpty() && output(bore) == 0);
        game.breakBlock(first);
        Rigs.tickUntil(game, () -> pings(game) > 1, 400);
        assertTrue(!b.getStackInSlot(0).isEmpty() && output(bore) == 0);
        game.breakBlock(last);
        Rigs.tickUntil(game, () -> output(bore) > 0, 400);
        // A buffer full of other things (no player action can put them there) holds production back.
        for (int i = 5; i < 14; i++) bore.getInventory().setStackInSlot(i, new ItemStack(Items.STONE, 64));
        int wear = bore.getInventory().getStackInSlot(0).getDamageValue();
        game.tick(200);
        // Only the three earlier rolls happened: with every buffer slot full, the bore does not
        // roll and the bit does not wear.
        assertEquals(3, pings(game));
        assertEquals(wear, bore.getInventory().getStackInSlot(0).getDamageValue());
        // Slot 4 of a part's nine-slot handler is controller slot 5 + 4 = 9. Emptying it lets the
        // next tick roll again.
        game.level().getCapability(Capabilities.ItemHandler.BLOCK, C.east(), Direction.UP).extractItem(4, 64, false);
        game.tick(1);
        assertEquals(4, pings(game));
        assertFalse(bore.getInventory().getStackInSlot(9).isEmpty());
    }

    @Test
    void redstoneModesGateTheMachine() {
        Game game = Game.start();
        BoreControllerBlockEntity bore = Rigs.bore(game, C, 5_000_000, of(DRILL_BIT), of(SURVEY_CARD));
        // Each step: press the mode button or not, a signal at a position, the status that follows.
        Object[][] steps = {
            {false, C, 0, "Drilling"}, {true, C, 0, "Redstone stop"},
            // A signal beside the inner casings does not count; one beside the outer ring does.
            {false, C.offset(1, 1, 0), 15, "Redstone stop"}, {false, C.offset(3, 0, 0), 15, "Drilling"},
            {true, C, 0, "Redstone stop"}, {false, C.offset(3, 0, 0), 0, "Drilling"},
            {false, C.offset(3, 0, 0), 15, "Redstone stop"}, {true, C, 0, "Drilling"}};
        for (Object[] step : steps) {
            if ((boolean) step[0]) Rigs.press(game, true);
            // Steps at C with strength 0 only press the mode button. Any other step also sets the
            // signal at its position.
            if ((int) step[2] > 0 || step[1] != C) game.signal((BlockPos) step[1], (int) step[2]);
            int depth = bore.getDrillDepth();
            game.tick(2);
            assertTrue(shows(game, (String) step[3]), String.valueOf(step[3]));
            // The depth grows across the two ticks only when the status reads Drilling.
            assertEquals(step[3].equals("Drilling"), bore.getDrillDepth() > depth);
        }
    }

    @Test
    void statusTellsWornBitNoPowerChargingDisabledNeedsSurvey() {
        Game game = Game.start();
        ItemStack worn = of(DRILL_BIT);
        // The bit is 10 wear from its maximum of 2048. At 2 wear per 8 steps it breaks at step 40.
        worn.setDamageValue(2048 - 10);
        BoreControllerBlockEntity bore = Rigs.bore(game, C, 5_000_000, worn, of(SURVEY_CARD));
        // 2 wear every 8 steps: gone at step 40.
        Rigs.tickUntil(game, () -> !bore.hasDrillBit(), 100);
        assertEquals(40, bore.getDrillDepth());
        assertFalse(game.level().getBlockState(C).getValue(BoreControllerBlock.HAS_DRILL));
        game.tick(1);
        assertTrue(shows(game, "No drill bit"));
        // Two steps paid, then a shortfall: the 3000 left stay in the buffer.
        var cable = game.level().getCapability(Capabilities.EnergyStorage.BLOCK, C, null);
        // Leaves 2 × 4000 + 3000 = 11000 FE. That pays for steps 41 and 42, and the 3000 left is
        // short of the next 4000 step.
        cable.extractEnergy(bore.getEnergyStored() - 2 * 4000 - 3000, false);
        ItemStack atm = of(DRILL_BIT_ATM);
        // This bit has 10 wear left out of 8192. The three wears at steps 48, 56 and 64 bring it
        // to 8192 − 7.
        atm.setDamageValue(8192 - 10);
        Rigs.shiftIn(game, atm);
        Rigs.tickUntil(game, () -> shows(game, "No power"), 10);
        game.tick(5);
        assertEquals(42, bore.getDrillDepth());
        assertEquals(3000, bore.getEnergyStored());
        cable.receiveEnergy(5_000_000, false);
        Rigs.tickUntil(game, () -> bore.getPhase() == BorePhase.RUNNING, 100);
        // The ATM bit wears half as fast: steps 48, 56 and 64 take 1 each.
        assertEquals(8192 - 7, bore.getInventory().getStackInSlot(0).getDamageValue());

        // Leaves enough for 20 ticks of spinning at 650 FE each, so "No power" must appear within
        // 30 ticks.
        cable.extractEnergy(bore.getEnergyStored() - 650 * 20, false);
        Rigs.tickUntil(game, () -> shows(game, "No power"), 30);
        int spin = bore.getSpinRpm();
        game.tick(10);
        // Without power the bore falls back to IDLE, and both the spin and the drill deployment
        // start to drop.
        assertTrue(shows(game, "No power") && bore.getPhase() == BorePhase.IDLE && bore.getSpinRpm() < spin && bore.getDrillDeploy() < 64);

        cable.receiveEnergy(4_000_000, false);
        Rigs.press(game, false);
        game.tick(1);
        // After the mode button is pressed, the status reads "Charging" while the buffer is still
        // below the 5,000,000 it reaches after the next 1,000,000.
        assertTrue(shows(game, "Charging"));
        cable.receiveEnergy(1_000_000, false);
        game.tick(1);
        assertTrue(shows(game, "Disabled"));
        Rigs.press(game, false);
        game.tick(1);
        assertEquals(BorePhase.RUNNING, bore.getPhase());
        // The last ticks of the survey, set as /data merge block would.
        var tag = bore.saveWithFullMetadata(game.registryAccess());
        // Saving and then loading with only SurveyTicks changed sets the survey to 3 ticks and
        // leaves the rest of the state as it was.
        tag.putInt("SurveyTicks", 3);
        bore.loadWithComponents(tag, game.registryAccess());
        game.tick(4);
        // Once the survey runs out, the bore stops in IDLE and asks for a new survey.
        assertTrue(shows(game, "Needs survey") && bore.getPhase() == BorePhase.IDLE);
    }

    @Test
    void oreTableIsRebuiltWhenTagsReload() {
        Game game = Game.start();
        ItemStack filter = of(ORE_FILTER);
        // A whitelist of stone allows nothing until stone is part of the ore table.
        BoreFilterItem.setData(filter, BoreFilterData.fromStacks(false, List.of(new ItemStack(Items.STONE))));
        BoreControllerBlockEntity bore = Rigs.bore(game, C, 5_000_000, of(DRILL_BIT), of(SURVEY_CARD),
                of(UPGRADE_SPEED), filter);
        Rigs.tickUntil(game, () -> bore.getSpinRpm() >= 280, 200);
        game.tick(100);
        assertEquals(0, output(bore));
        // A data pack reload makes stone a raw material.
        BuiltInRegistries.ITEM.bindTag(Tags.Items.RAW_MATERIALS, List.of(Items.STONE));
        // Posting the event after binding the tag makes the bore pick up the new tag contents.
        // Before this, 100 ticks at full spin produced no ore.
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent());
        Rigs.tickUntil(game, () -> output(bore) > 0, 100);
        assertTrue(bore.getInventory().getStackInSlot(5).is(Items.STONE));
    }

    @Test
    void outputSlotsComeOutThroughAnyFormedPart() {
        Game game = Game.start();
        BoreControllerBlockEntity bore = Rigs.bore(game, C, 5_000_000, of(DRILL_BIT), of(SURVEY_CARD), of(UPGRADE_SPEED));
        Rigs.tickUntil(game, () -> output(bore) > 0, 400);
        ItemStack ore = bore.getInventory().getStackInSlot(5).copy();
        for (BlockPos part : new BlockPos[] {C, C.offset(-2, 0, 1), C.offset(2, 1, 2)}) {
            IItemHandler items = game.level().getCapability(Capabilities.ItemHandler.BLOCK, part, Direction.UP);
            // Each formed part exposes the same nine output slots, starting with controller slot
            // 5.
            assertTrue(items.getSlots() == 9 && ItemStack.matches(ore, items.getStackInSlot(0)));
            // All five coal come back, so these handlers do not accept inserted items.
            assertEquals(5, items.insertItem(1, new ItemStack(Items.COAL, 5), false).getCount());
        }
        // C.below(3) is a further formed part. Taking all of its slot 0 empties the whole buffer.
        IItemHandler items = game.level().getCapability(Capabilities.ItemHandler.BLOCK, C.below(3), Direction.UP);
        assertTrue(ItemStack.matches(ore, items.extractItem(0, 64, false)));
        assertEquals(0, output(bore));
        // An unformed part exposes nothing.
        game.breakBlock(C.offset(2, 1, 2));
        game.tick(1);
        // Breaking one part unforms the structure, so the other parts stop exposing items and
        // energy.
        assertNull(game.level().getCapability(Capabilities.ItemHandler.BLOCK, C.offset(-2, 0, 1), Direction.UP));
        assertNull(game.level().getCapability(Capabilities.EnergyStorage.BLOCK, C.offset(-2, 0, 1), Direction.UP));
    }

    @Test
    void spinningDrillHurtsLivingThingsInItsColumn() {
        Game game = Game.start();
        Rigs.bore(game, C, 5_000_000, of(SURVEY_CARD));
        LivingEntity inside = new LivingEntity(game.level()), beside = new LivingEntity(game.level());
        // inside is 0.6 into the controller's block column and beside is one block further along
        // x. The invulnerable player stands at the centre.
        inside.setPos(C.getX() + 0.6, C.getY() + 1, C.getZ() + 0.5);
        beside.setPos(C.getX() + 1.6, C.getY() + 1, C.getZ() + 0.5);
        List.of(inside, beside).forEach(game.level()::addFreshEntity);
        game.player().getAbilities().invulnerable = true;
        game.player().setPos(C.getX() + 0.5, C.getY(), C.getZ() + 0.5);
        game.tick(3);
        assertEquals(20F, inside.getHealth());
        Rigs.shiftIn(game, of(DRILL_BIT));
        game.tick(1);
        // One tick of a spinning bit takes 16 health, from 20 down to 4.
        assertEquals(4F, inside.getHealth());
        assertEquals("deepbore.bore_drill", inside.getLastDamageSource().type().msgId());
        assertTrue(inside.getDeltaMovement().x() > 0, "pushed out of the column, away from its centre");
        assertTrue(beside.getHealth() == 20F && game.player().getHealth() == 20F);
    }

    @Test
    void breakingTheControllerDropsItsWholeInventory() {
        Game game = Game.start();
        BoreControllerBlockEntity bore = Rigs.bore(game, C, 5_000_000, of(DRILL_BIT), new ItemStack(SURVEY_CARD.get(), 2), of(UPGRADE_SPEED), of(UPGRADE_FORTUNE),
                of(UPGRADE_EFFICIENCY), of(UPGRADE_SPEED), of(ORE_FILTER));
        Rigs.tickUntil(game, () -> output(bore) > 0, 400);
        List<String> inside = new ArrayList<>(), dropped = new ArrayList<>();
        // Empty stacks print as "0 …" and are dropped. The seven loaded stacks and at least one
        // output stack, plus the controller block itself, must add up to 9.
        for (int i = 0; i < 18; i++) inside.add(bore.getInventory().getStackInSlot(i).toString());
        inside.removeIf(s -> s.startsWith("0 "));
        inside.add("1 deepbore:bore_controller");
        assertEquals(9, inside.size());
        game.closeScreen();
        game.breakBlock(C);
        for (var e : game.level().getAllEntities()) if (e instanceof ItemEntity item) dropped.add(item.getItem().toString());
        // Drops come out in slot order, followed by the controller block.
        assertEquals(inside, dropped);
        game.tick(1);
        // One tick after the controller is broken, the part at C+(2, 0, 0) is no longer formed.
        assertFalse(game.level().getBlockState(C.offset(2, 0, 0)).getValue(BoreStructureBlock.FORMED));
    }
}
