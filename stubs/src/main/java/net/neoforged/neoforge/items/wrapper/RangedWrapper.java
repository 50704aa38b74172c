// Stand-in for NeoForge's RangedWrapper: a view of slots [min, max) of another item handler.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class RangedWrapper implements IItemHandlerModifiable {
    private final IItemHandlerModifiable compose;
    private final int minSlot;
    private final int maxSlot;

    public RangedWrapper(IItemHandlerModifiable compose, int minSlot, int maxSlotExclusive) {
        this.compose = compose;
        this.minSlot = minSlot;
        this.maxSlot = maxSlotExclusive;
    }

    private boolean inRange(int slot) {
        return slot >= 0 && slot + minSlot < maxSlot;
    }

    public int getSlots() {
        return maxSlot - minSlot;
    }

    public ItemStack getStackInSlot(int slot) {
        return inRange(slot) ? compose.getStackInSlot(slot + minSlot) : ItemStack.EMPTY;
    }

    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        return inRange(slot) ? compose.insertItem(slot + minSlot, stack, simulate) : stack;
    }

    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        return inRange(slot) ? compose.extractItem(slot + minSlot, amount, simulate) : ItemStack.EMPTY;
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        if (inRange(slot)) compose.setStackInSlot(slot + minSlot, stack);
    }

    public int getSlotLimit(int slot) {
        return inRange(slot) ? compose.getSlotLimit(slot + minSlot) : 0;
    }

    public boolean isItemValid(int slot, ItemStack stack) {
        return inRange(slot) && compose.isItemValid(slot + minSlot, stack);
    }
}
