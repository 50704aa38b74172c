package dev.melriria.deepbore.menu;

import dev.melriria.deepbore.item.BoreFilterData;
import dev.melriria.deepbore.item.BoreFilterItem;
import dev.melriria.deepbore.item.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * The Ore Filter's five target slots. Slots are phantom: with a real item on the
 * cursor, clicking a slot stamps a one-item ghost (the stack stays exactly as
 * the player was holding it) rather than eating it. Right-click, or a click with
 * an empty cursor, clears a slot; shift-click drops an item into the first free
 * slot unless it is already listed.
 *
 * <p>Every change is written straight back to the filter item's data.
 */
public class BoreFilterMenu extends AbstractContainerMenu {

    public static final int IMAGE_W = 176;
    public static final int IMAGE_H = 166;

    public static final int FILTER_X = 44;
    public static final int FILTER_Y = 36;

    public static final int INV_LEFT = 8;
    public static final int INV_TOP = 84;
    public static final int HOTBAR_TOP = 142;

    /** Mode-toggle button id, also used by the client screen. */
    public static final int BTN_MODE = 0;

    private final Player player;
    private final int invSlot;
    /**
     * Holds the five ghost entries; it is filled from the filter item and copied back to it after
     * every change.
     */
    private final ItemStackHandler filterItems = new ItemStackHandler(BoreFilterData.SLOTS);
    private boolean blacklist;

    /** Set while loading from the filter item so the load isn't written back. */
    private boolean loading;

    public BoreFilterMenu(int containerId, Inventory inventory, int invSlot) {
        super(ModMenus.BORE_FILTER.get(), containerId);
        this.player = inventory.player;
        this.invSlot = invSlot;
        loadFromItem();

        // Five filter slots (phantom).
        for (int i = 0; i < BoreFilterData.SLOTS; i++) {
            // Menu slot ids 0-4 are the filter slots, and clicked and quickMoveStack depend on
            // that. Slot i sits at x = 44 + i * 18, so slot 4 is at 116.
            addSlot(new PhantomSlot(filterItems, i, FILTER_X + i * 18, FILTER_Y));
        }

        // Main inventory (3x9) + hotbar (1x9); the filter's own slot can't be picked up.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // The main inventory starts at container index 9, so these become menu slots 5-31.
                addSlot(new Slot(inventory, 9 + row * 9 + col, INV_LEFT + col * 18, INV_TOP + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar indices 0-8 become menu slots 32-40. Only these slots check the lock, so only
            // a filter held in the hotbar is pinned.
            addSlot(new LockedFilterSlot(inventory, col, INV_LEFT + col * 18, HOTBAR_TOP, invSlot));
        }
    }

    public boolean isBlacklist() {
        return blacklist;
    }

    /** Client-side optimistic toggle; the server confirms via {@link #clickMenuButton}. */
    public void clientToggleMode() {
        // The server flips its own copy in clickMenuButton. The two copies stay equal only while
        // each click reaches both sides once.
        blacklist = !blacklist;
    }

    private ItemStack filterStack() {
        return player.getInventory().getItem(invSlot);
    }

    private void loadFromItem() {
        BoreFilterData data = BoreFilterItem.getData(filterStack());
        blacklist = data.blacklist();
        // The flag stays set across all five sets, so any writeBack during the load returns early.
        loading = true;
        List<ItemStack> stacks = data.asStacks();
        for (int i = 0; i < BoreFilterData.SLOTS; i++) {
            // Entries past the fifth are dropped, missing ones become empty, and every ghost is
            // forced to a count of 1.
            filterItems.setStackInSlot(i, i < stacks.size() ? stacks.get(i).copyWithCount(1) : ItemStack.EMPTY);
        }
        loading = false;
    }

    private void writeBack() {
        if (loading) {
            return;
        }
        ItemStack stack = filterStack();
        // If the filter has left its slot, nothing is written, so whatever replaced it is not
        // overwritten.
        if (!stack.is(ModItems.ORE_FILTER.get())) {
            return;
        }
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < BoreFilterData.SLOTS; i++) {
            stacks.add(filterItems.getStackInSlot(i));
        }
        // All five slots are passed, including the empty ones.
        BoreFilterItem.setData(stack, BoreFilterData.fromStacks(blacklist, stacks));
    }

    // region Server-authoritative button (mode)

    @Override
    public boolean clickMenuButton(Player clicker, int id) {
        if (id == BTN_MODE) {
            blacklist = !blacklist;
            writeBack();
            return true;
        }
        return false;
    }

    // endregion

    // region Phantom-slot clicking

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player clicker) {
        // Filter slots skip vanilla handling, so the carried stack is never changed. Right-click
        // or an empty cursor clears the slot. Carrying the filter itself leaves the slot as it
        // was.
        if (slotId >= 0 && slotId < BoreFilterData.SLOTS) {
            Slot slot = slots.get(slotId);
            ItemStack carried = getCarried();
            if (button == 1 || carried.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else if (!carried.is(ModItems.ORE_FILTER.get())) {
                slot.set(carried.copyWithCount(1));
            }
            slot.setChanged();
            broadcastChanges();
            writeBack();
            return;
        }
        // A number-key swap checks only the hovered slot, so a swap with the filter's own slot is
        // refused here.
        if (clickType == ClickType.SWAP && button == invSlot) {
            return;
        }
        // The data is rewritten after ordinary clicks too; the item check in writeBack skips it
        // once the filter is gone.
        super.clicked(slotId, button, clickType, clicker);
        writeBack();
    }

    // endregion

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Saves the final state when the menu closes.
        writeBack();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < BoreFilterData.SLOTS) {
            // Shift-clicking a filter slot only clears it; nothing goes to the inventory.
            slots.get(index).set(ItemStack.EMPTY);
            slots.get(index).setChanged();
            writeBack();
            return ItemStack.EMPTY;
        }
        // Shift-click: drop the item into the first free filter slot.
        Slot source = slots.get(index);
        if (source.hasItem()) {
            ItemStack stack = source.getItem();
            if (!stack.is(ModItems.ORE_FILTER.get())) {
                ItemStack ghost = stack.copyWithCount(1);
                boolean already = false;
                for (int i = 0; i < BoreFilterData.SLOTS; i++) {
                    // Matching ignores count but not components, so two variants of one item can
                    // both be listed.
                    if (ItemStack.isSameItemSameComponents(slots.get(i).getItem(), ghost)) {
                        already = true;
                        break;
                    }
                }
                if (!already) {
                    for (int i = 0; i < BoreFilterData.SLOTS; i++) {
                        if (slots.get(i).getItem().isEmpty()) {
                            // When all five slots are full, the click does nothing. The source
                            // stack is never reduced.
                            slots.get(i).set(ghost);
                            slots.get(i).setChanged();
                            writeBack();
                            break;
                        }
                    }
                }
            }
        }
        // Returning EMPTY stops the vanilla shift-click loop after one pass.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes as soon as the filter is no longer in its slot.
        return player == this.player && filterStack().is(ModItems.ORE_FILTER.get());
    }

    /**
     * Phantom filter slot: holds a one-item ghost, never takes from the mouse and
     * rejects the filter itself.
     */
    private static final class PhantomSlot extends SlotItemHandler {
        private PhantomSlot(ItemStackHandler handler, int index, int x, int y) {
            super(handler, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Rejects empty stacks as well as the filter itself.
            return !stack.isEmpty() && !stack.is(ModItems.ORE_FILTER.get());
        }

        @Override
        public ItemStack safeInsert(ItemStack stack, int increment) {
            // Never consume the inserted stack: ghosts are stamped, not deposited.
            if (stack.isEmpty()) {
                set(ItemStack.EMPTY);
            } else if (mayPlace(stack)) {
                set(stack.copyWithCount(1));
            }
            // The caller gets back the whole stack, so nothing leaves the cursor.
            return stack;
        }

        @Override
        public ItemStack remove(int amount) {
            set(ItemStack.EMPTY);
            // A ghost can be cleared but never taken out as a real item.
            return ItemStack.EMPTY;
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }
    }

    /** Hotbar slot that can't be picked up when it is the open filter's slot. */
    private static final class LockedFilterSlot extends Slot {
        private final int locked;

        private LockedFilterSlot(Inventory inventory, int index, int x, int y, int locked) {
            super(inventory, index, x, y);
            this.locked = locked;
        }

        @Override
        public boolean mayPickup(Player player) {
            // The container slot index is compared with the filter's inventory slot.
            return getContainerSlot() != locked && super.mayPickup(player);
        }
    }
}
