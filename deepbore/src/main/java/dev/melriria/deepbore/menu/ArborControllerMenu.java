/*
 * Builds the Arbor Forge controller menu: it wraps the controller's item handler in slots,
 * registers a ContainerData of status values for syncing, and handles the toggle button,
 * shift-clicks and the reach check. The machine slots are added first in handler order, followed
 * by 27 main-inventory slots and 9 hotbar slots, so menu index and machine slot index coincide for
 * the machine part. beSlot and the fixed ranges in quickMoveStack depend on that order. The
 * getters read the synced values by the block entity's DATA_ indices.
 */
package dev.melriria.deepbore.menu;

import dev.melriria.deepbore.arbor.ArborTrees;
import dev.melriria.deepbore.block.entity.ArborControllerBlockEntity;
import dev.melriria.deepbore.item.ModItems;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * The Arbor Forge controller GUI. The first 18 menu slots map to the block entity's inventory in order
 * (axe=0, plot i=1+i, upgrades 6/7/8, output 9..17), followed by the player inventory and hotbar.
 */
public class ArborControllerMenu extends AbstractContainerMenu {

    public static final int IMAGE_W = 256, TEX_H = 256, IMAGE_H = 268;

    public static final int AXE_X = 16, AXE_Y = 108;
    /**
     * Plot i sits at x = 50 + 18i, so the fifth plot (i = 4) is at x = 122.
     */
    public static final int SAP_X = 50, SAP_Y = 108;           // five 18-px sapling plots beside the axe
    public static final int SPEED_X = 16, SPEED_Y = 138;       // 3 upgrade slots (x16/34/52)
    /**
     * Output i sits at x = 80 + 18i, so the ninth output (i = 8) is at x = 224.
     */
    public static final int OUT_X = 80, OUT_Y = 138;           // 9-wide output row

    /**
     * The main inventory rows fall at y 170, 188 and 206; the hotbar at 226 leaves a 2 px gap
     * after the third row.
     */
    public static final int INV_LEFT = 48, INV_TOP = 170, HOTBAR_TOP = 226;

    /**
     * Button id sent by the screen; clickMenuButton maps it to toggleEnabled.
     */
    public static final int BTN_TOGGLE = 0;

    private final ArborControllerBlockEntity controller;
    private final ContainerData data;

    public ArborControllerMenu(int containerId, Inventory inventory, ArborControllerBlockEntity controller) {
        super(ModMenus.ARBOR_CONTROLLER.get(), containerId);
        this.controller = controller;
        // addDataSlots at the end of the constructor registers these values so the client copy of
        // the menu receives them.
        this.data = controller.createMenuData();

        ItemStackHandler handler = controller.getInventory();
        addSlot(new SlotItemHandler(handler, ArborControllerBlockEntity.SLOT_AXE, AXE_X, AXE_Y));  // Arbor Axe
        for (int i = 0; i < ArborControllerBlockEntity.SAPLING_SLOTS; i++)
            addSlot(new SlotItemHandler(handler, ArborControllerBlockEntity.SLOT_SAPLING_START + i, SAP_X + i * 18, SAP_Y));  // sapling row
        addSlot(new SlotItemHandler(handler, ArborControllerBlockEntity.SLOT_SPEED, SPEED_X, SPEED_Y));  // upgrades x16/34/52
        addSlot(new SlotItemHandler(handler, ArborControllerBlockEntity.SLOT_FORTUNE, SPEED_X + 18, SPEED_Y));
        addSlot(new SlotItemHandler(handler, ArborControllerBlockEntity.SLOT_EFFICIENCY, SPEED_X + 36, SPEED_Y));
        for (int i = 0; i < ArborControllerBlockEntity.OUTPUT_SLOTS; i++)
            addSlot(new SlotItemHandler(handler, ArborControllerBlockEntity.SLOT_OUTPUT_START + i, OUT_X + i * 18, OUT_Y));  // 9-wide output

        // Inventory index col + row*9 + 9 skips the hotbar indices 0..8. For example, row 2, col 8
        // gives 35, the last main slot.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inventory, col + row * 9 + 9, INV_LEFT + col * 18, INV_TOP + row * 18));
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(inventory, col, INV_LEFT + col * 18, HOTBAR_TOP));

        addDataSlots(data);
    }

    public ArborControllerBlockEntity getController() { return controller; }

    /** The menu slot for a machine slot; the first 18 menu slots follow the block entity's slot order. */
    public Slot beSlot(int machineSlot) { return this.slots.get(machineSlot); }

    /**
     * Energy is synced divided by ENERGY_SYNC_DIV and multiplied back here, so the client value
     * only has the precision of that divisor.
     */
    public int getEnergy()    { return data.get(ArborControllerBlockEntity.DATA_ENERGY) * ArborControllerBlockEntity.ENERGY_SYNC_DIV; }
    /**
     * A synced capacity of zero or less is replaced by ENERGY_CAPACITY.
     */
    public int getCapacity()  { int c = data.get(ArborControllerBlockEntity.DATA_CAPACITY) * ArborControllerBlockEntity.ENERGY_SYNC_DIV; return c > 0 ? c : ArborControllerBlockEntity.ENERGY_CAPACITY; }
    public int getStatus()    { return data.get(ArborControllerBlockEntity.DATA_STATUS); }
    public int getPlots()     { return data.get(ArborControllerBlockEntity.DATA_PLOTS); }
    public int getProgress()  { return data.get(ArborControllerBlockEntity.DATA_PROGRESS); }
    public int getPhase()     { return data.get(ArborControllerBlockEntity.DATA_PHASE); }
    public int getAxePercent(){ return data.get(ArborControllerBlockEntity.DATA_AXE_PCT); }
    public int getAxeKind()   { return data.get(ArborControllerBlockEntity.DATA_AXE); }
    public int getSaplingId() { return data.get(ArborControllerBlockEntity.DATA_SAPLING); }
    public int getActivePlot(){ return data.get(ArborControllerBlockEntity.DATA_ACTIVE); }
    public boolean isEnabled(){ return data.get(ArborControllerBlockEntity.DATA_ENABLED) != 0; }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Runs on the server when the client sends a button click. Id 0 toggles the controller and
        // reports the click as handled; any other id is rejected.
        if (id == BTN_TOGGLE) { controller.toggleEnabled(); return true; }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) return result;
        ItemStack stack = slot.getItem();
        result = stack.copy();
        // Indices below SLOT_COUNT are machine slots; everything from there up to slots.size()
        // belongs to the player.
        final int MACHINE = ArborControllerBlockEntity.SLOT_COUNT;
        if (index < MACHINE) {
            // Machine stacks, outputs included, are placed in the player inventory starting from
            // the end, so the hotbar fills first.
            if (!moveItemStackTo(stack, MACHINE, slots.size(), true)) return ItemStack.EMPTY;
        } else if (ModItems.isArborAxe(stack)) {
            if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        } else if (ArborTrees.isSapling(stack)) {
            // Only the plots the controller reports receive saplings. For example, a
            // getPlotCount() of 3 gives the range 1..3.
            if (!moveItemStackTo(stack, 1, 1 + controller.getPlotCount(), false)) return ItemStack.EMPTY;
        } else if (ModItems.isUpgrade(stack)) {
            // Slots 6, 7 and 8 are speed, fortune and efficiency; the stack goes into whichever of
            // them accepts it first.
            if (!moveItemStackTo(stack, 6, 9, false)) return ItemStack.EMPTY;
        } else {
            // Player items that match none of the tests stay put; returning EMPTY also ends the
            // vanilla shift-click loop.
            return ItemStack.EMPTY;
        }
        // An emptied slot is set to EMPTY; otherwise setChanged reports the partly moved stack as
        // changed.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        return result;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes once the block entity has no level, is no longer the one at its
        // position, or the player is more than 8 blocks (64 squared) from the block's center.
        return controller.getLevel() != null
                && controller.getLevel().getBlockEntity(controller.getBlockPos()) == controller
                && player.distanceToSqr(controller.getBlockPos().getCenter()) <= 64.0;
    }
}
