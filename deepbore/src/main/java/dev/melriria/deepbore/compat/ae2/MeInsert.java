package dev.melriria.deepbore.compat.ae2;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.MEStorage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Inserts an {@link ItemStack} into the ME networks of adjacent blocks.
 */
public final class MeInsert {
    private MeInsert() {
    }

    /**
     * Inserts the item into the ME networks of the neighbouring blocks, side by side, until
     * nothing is left. Returns the remainder the networks could not accept.
     */
    public static ItemStack insertAdjacent(Level level, BlockPos machinePos, ItemStack stack) {
        // Empty input returns the shared EMPTY stack rather than a copy.
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }

        // Works on a copy so the caller's stack is never changed here.
        ItemStack remaining = stack.copy();
        for (Direction side : Direction.values()) {
            if (remaining.isEmpty()) {
                break;
            }
            BlockPos neighbor = machinePos.relative(side);
            // The neighbour is asked for its node on the face pointing back at this machine.
            MEStorage storage = MeGridAccess.findStorage(level, neighbor, side.getOpposite());
            if (storage == null) {
                continue;
            }
            AEItemKey key = AEItemKey.of(remaining);
            if (key == null) {
                continue;
            }
            // MODULATE commits the insert; the amount is bounded by the stack count, so the int
            // cast cannot overflow.
            long inserted = storage.insert(key, remaining.getCount(), Actionable.MODULATE, IActionSource.empty());
            if (inserted > 0) {
                // For example, 64 items with 40 accepted leaves a 24-item remainder for the next
                // side.
                remaining = remaining.copyWithCount(remaining.getCount() - (int) inserted);
            }
        }
        return remaining;
    }
}
