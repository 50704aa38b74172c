// Stand-in for Minecraft's player Inventory: 36 main slots (0-8 hotbar), 4 armour, 1 offhand.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY;
    }

    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    public boolean isEmpty() {
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack stack : list) {
                if (!stack.isEmpty()) return false;
            }
        }
        return true;
    }

    /**
     * A negative slot gives EMPTY here, and setItem ignores it; Minecraft's lookup throws for it.
     */
    public ItemStack getItem(int slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) return slot >= 0 ? list.get(slot) : ItemStack.EMPTY;
            slot -= list.size();
        }
        return ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) {
                if (slot >= 0) list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = stack.split(amount);
        if (stack.isEmpty()) setItem(slot, ItemStack.EMPTY);
        setChanged();
        return taken;
    }

    /**
     * Does nothing here; Minecraft counts each change.
     */
    public void setChanged() {
    }

    /**
     * Only the owning player passes; Minecraft instead passes any player within 8 blocks of an
     * owner that is not removed.
     */
    public boolean stillValid(Player player) {
        return player == this.player;
    }

    /** Adds the stack (shrinking it) into matching stacks, then empty main slots; true if any went in. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        store(stack);
        if (!stack.isEmpty() && stack.getCount() == before && player != null && player.getAbilities().instabuild) {
            stack.setCount(0);
            return true;
        }
        return stack.getCount() < before;
    }

    /** Puts the stack back into the inventory; what does not fit is dropped by the player. */
    public void placeItemBackInInventory(ItemStack stack) {
        store(stack);
        if (!stack.isEmpty() && player != null) {
            player.drop(stack.copy(), false);
            stack.setCount(0);
        }
    }

    private void store(ItemStack stack) {
        int[] order = new int[INVENTORY_SIZE + 2];
        order[0] = selected;
        order[1] = SLOT_OFFHAND;
        for (int i = 0; i < INVENTORY_SIZE; i++) order[i + 2] = i;
        for (int slot : order) {
            if (stack.isEmpty()) return;
            ItemStack there = getItem(slot);
            if (!there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack) && there.isStackable()) {
                int move = Math.min(stack.getCount(), Math.min(there.getMaxStackSize(), getMaxStackSize()) - there.getCount());
                if (move > 0) {
                    there.grow(move);
                    stack.shrink(move);
                    setChanged();
                }
            }
        }
        for (int slot = 0; slot < INVENTORY_SIZE && !stack.isEmpty(); slot++) {
            if (items.get(slot).isEmpty()) {
                items.set(slot, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
                setChanged();
            }
        }
    }

    public net.minecraft.network.chat.Component getDisplayName() {
        return net.minecraft.network.chat.Component.translatable("container.inventory");
    }
}
