// Stand-in for Minecraft's Slot: one container slot placed on a menu screen.
package net.minecraft.world.inventory;

import java.util.Optional;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container container;
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setByPlayer(ItemStack stack) {
        set(stack);
    }

    public void setChanged() {
        container.setChanged();
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    public boolean allowModification(Player player) {
        return mayPickup(player) && mayPlace(getItem());
    }

    public boolean isActive() {
        return true;
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    public ItemStack remove(int amount) {
        return container.removeItem(slot, amount);
    }

    public void onTake(Player player, ItemStack stack) {
        setChanged();
    }

    public int getContainerSlot() {
        return slot;
    }

    /** Takes up to min(count, limit) items if the player may; empties the slot when it runs out. */
    public Optional<ItemStack> tryRemove(int count, int limit, Player player) {
        if (!mayPickup(player)) return Optional.empty();
        if (!allowModification(player) && limit < getItem().getCount()) return Optional.empty();
        ItemStack taken = remove(Math.min(count, limit));
        if (taken.isEmpty()) return Optional.empty();
        if (getItem().isEmpty()) setByPlayer(ItemStack.EMPTY);
        return Optional.of(taken);
    }

    public ItemStack safeInsert(ItemStack stack) {
        return safeInsert(stack, stack.getCount());
    }

    /** Moves up to increment items of the given stack into this slot; returns what is left of it. */
    public ItemStack safeInsert(ItemStack stack, int increment) {
        if (stack.isEmpty() || !mayPlace(stack)) return stack;
        ItemStack here = getItem();
        int move = Math.min(Math.min(increment, stack.getCount()), getMaxStackSize(stack) - here.getCount());
        if (move <= 0) return stack;
        if (here.isEmpty()) {
            setByPlayer(stack.split(move));
        } else if (ItemStack.isSameItemSameComponents(here, stack)) {
            stack.shrink(move);
            here.grow(move);
            setByPlayer(here);
        }
        return stack;
    }
}
