/*
 * Checks that a bore controller's saved state survives a save and reload, and that inventories
 * saved with older slot counts load into the current slot order. The load helper builds a fresh
 * controller at C from the bore controller block's default state and reads a tag into it. The
 * reload helper chains a full-metadata save into that load. The saved helper drops the
 * "FormedApplied" entry so that tags taken before and after a reload can be compared. The first
 * test also compares the client-side block entity and the open menu with the server, then checks
 * that re-forming the structure clears calibration in a save.
 */
package dev.melriria.deepbore.block.entity;

import static dev.melriria.deepbore.item.ModItems.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.melriria.deepbore.Rigs;
import dev.melriria.deepbore.block.BoreControllerBlock;
import dev.melriria.deepbore.block.ModBlocks;
import dev.melriria.deepbore.menu.BoreControllerMenu;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

import standin.Game;

class BoreSaveTest {
    /**
     * Both tests and the load helper use this one position, so a loaded entity sits where the rig
     * was built.
     */
    private static final BlockPos C = new BlockPos(0, 64, 4);

    private static BoreControllerBlockEntity load(Game game, CompoundTag tag) {
        BoreControllerBlockEntity loaded = new BoreControllerBlockEntity(C, ModBlocks.BORE_CONTROLLER.get().defaultBlockState());
        // The registry access lets saved item stacks and their components be read back.
        loaded.loadWithComponents(tag, game.registryAccess());
        return loaded;
    }

    private static BoreControllerBlockEntity reload(Game game, BoreControllerBlockEntity bore) {
        // A full-metadata save carries everything a fresh entity needs, so a reload is a complete
        // round trip with no shared state.
        return load(game, bore.saveWithFullMetadata(game.registryAccess()));
    }

    /** The saved tag, less the flag that is set again on the first tick after loading. */
    private static CompoundTag saved(Game game, BoreControllerBlockEntity bore) {
        CompoundTag tag = bore.saveWithFullMetadata(game.registryAccess());
        tag.remove("FormedApplied");
        return tag;
    }

    @Test
    void saveAndLoadKeepTheMachineAndTheClientFollowsIt() {
        Game game = Game.start();
        BoreControllerBlockEntity bore = Rigs.bore(game, C, 5_000_000, new ItemStack(DRILL_BIT.get()),
                new ItemStack(SURVEY_CARD.get(), 2), new ItemStack(UPGRADE_SPEED.get()));
        // Slot 5 is the first output slot in the current layout, so this waits up to 400 ticks for
        // the first mined item.
        Rigs.tickUntil(game, () -> !bore.getInventory().getStackInSlot(5).isEmpty(), 400);
        Rigs.press(game, true);
        Rigs.press(game, true);
        game.tick(1);
        assertEquals(BorePhase.RUNNING, bore.getPhase());
        CompoundTag tag = saved(game, bore);
        // Both sides go through saved(), so the result shows that every other saved entry comes
        // back unchanged after a reload.
        assertEquals(tag, saved(game, reload(game, bore)));

        // The client copy, which the renderer reads, and the screen's synced values match the server.
        BoreControllerBlockEntity client = (BoreControllerBlockEntity) game.clientLevel().getBlockEntity(C);
        assertEquals(tag, saved(game, client));
        assertTrue(client.isStructureValid() && game.clientLevel().getBlockState(C).getValue(BoreControllerBlock.HAS_DRILL));
        ContainerData server = bore.createMenuData();
        BoreControllerMenu menu = (BoreControllerMenu) game.clientPlayer().containerMenu;
        // The server's data index 0 is multiplied by 200 to match the menu's energy, so the synced
        // value is energy divided by 200: a data value of 25,000 reads as 5,000,000. Redstone mode
        // 2 and drill kind 1 are fixed expectations, not read from the server data.
        assertEquals(List.of(server.get(0) * 200, server.get(6), server.get(3), server.get(8), server.get(9), server.get(13), 2, 1),
                List.of(menu.getEnergy(), menu.getStatusCode(), menu.getSpinPercent(), menu.getDrillPercent(),
                        menu.getSurveyPercent(), menu.getSurveySeconds(), menu.getRedstoneMode(), menu.getDrillKind()));

        Rigs.press(game, false);
        game.tick(1);
        // The disabled state must appear in three places at once: a reloaded copy, the client
        // entity and the client menu.
        assertFalse(reload(game, bore).isEnabled() || client.isEnabled() || menu.isEnabled());
        // Re-forming asks for a new calibration, which a save keeps.
        game.breakBlock(C.above(3));
        game.tick(1);
        // Putting the frame back at the same spot lets the structure form again on the next tick.
        game.place(C.above(3), ModBlocks.BORE_FRAME_ITEM.get());
        game.tick(1);
        assertFalse(reload(game, bore).isCalibrated());
    }

    @Test
    void olderSlotLayoutsLoadIntoTheRightSlots() {
        Game game = Game.start();
        // These are the three older inventory sizes, each loaded with only a DrillDepth entry
        // beside it.
        for (int size : new int[] {14, 16, 17}) {
            ItemStackHandler old = new ItemStackHandler(size);
            // Each old slot i holds i + 1 coal, so the count of a loaded stack shows which old
            // slot it came from.
            for (int i = 0; i < size; i++) old.setStackInSlot(i, new ItemStack(Items.COAL, i + 1));
            CompoundTag tag = new CompoundTag();
            tag.put("Inventory", old.serializeNBT(game.registryAccess()));
            tag.putInt("DrillDepth", 64);
            BoreControllerBlockEntity loaded = load(game, tag);
            // 14 slots: bit, card, outputs, filters; 16 adds speed and fortune after the card; 17 efficiency.
            int[] from = new int[BoreControllerBlockEntity.SLOT_COUNT];
            // This traces the remapping. With 14 slots, old slot 2 (the first output) lands in
            // slot 5. With 16 slots, old slot 4 lands in slot 5. With 17 slots, nothing moves.
            // Slots with no source keep 0, which matches the zero count of an empty stack.
            for (int i = 0; i < size; i++) from[size == 14 && i > 1 ? i + 3 : size == 16 && i > 3 ? i + 1 : i] = i + 1;
            for (int slot = 0; slot < from.length; slot++) {
                assertEquals(from[slot], loaded.getInventory().getStackInSlot(slot).getCount(), size + " slots, slot " + slot);
            }
            // Older saves had no deploy, enable or calibration entries.
            assertTrue(loaded.getDrillDeploy() == 64 && loaded.isEnabled() && loaded.isCalibrated());
        }
    }
}
