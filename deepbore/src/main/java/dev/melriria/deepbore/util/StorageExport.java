package dev.melriria.deepbore.util;

import dev.melriria.deepbore.block.ArborControllerBlock;
import dev.melriria.deepbore.block.ArborStructureBlock;
import dev.melriria.deepbore.block.BoreControllerBlock;
import dev.melriria.deepbore.block.BoreStructureBlock;
import dev.melriria.deepbore.compat.ae2.Ae2Compat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

/**
 * Exports items into adjacent inventories through NeoForge item-handler
 * capabilities.
 *
 * <p>A machine's own parts (its structure blocks and controller) never count
 * as storage.
 *
 * <p>When AE2 is loaded, adjacent AE2 storage is offered the stack first via
 * {@link Ae2Compat#insertToAdjacent}.
 */
public final class StorageExport {

    private StorageExport() {
    }

    /** Pushes items only into the neighbour on side {@code dir}. Returns whatever could not be placed. */
    public static ItemStack intoOnly(Level level, BlockPos pos, ItemStack stack, Direction dir) {
        // An empty input returns the shared EMPTY stack instead of a copy.
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // The caller's stack is copied, so it is never modified here. The capability is queried
        // from the neighbour's side that faces this block.
        return into(level, pos.relative(dir), dir.getOpposite(), stack.copy());
    }

    /**
     * Pushes items into the neighbours of {@code pos} on all six sides, trying
     * {@code preferred} first when given. Returns whatever could not be placed.
     */
    public static ItemStack intoNeighbors(Level level, BlockPos pos, ItemStack stack, @Nullable Direction preferred) {
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // This works on a copy, so the returned remainder is the only result. The caller's stack
        // stays untouched even when items were inserted.
        ItemStack remaining = stack.copy();

        // With AE2 loaded, adjacent AE2 storage gets the first chance.
        if (ModList.get().isLoaded("ae2")) {
            // AE2 is tried before any plain neighbour inventory. The isLoaded check keeps
            // Ae2Compat from being touched when AE2 is absent.
            remaining = Ae2Compat.insertToAdjacent(level, pos, remaining);
            if (remaining.isEmpty()) {
                return ItemStack.EMPTY;
            }
        }

        // The loop stops at the first side that takes the rest, so later sides receive nothing
        // once the stack is used up.
        for (Direction dir : order(preferred)) {
            remaining = into(level, pos.relative(dir), dir.getOpposite(), remaining);
            if (remaining.isEmpty()) {
                return ItemStack.EMPTY;
            }
        }
        return remaining;
    }

    /** Inserts into {@code target}, entering through {@code side}, excluding machine parts. */
    private static ItemStack into(Level level, BlockPos target, Direction side, ItemStack stack) {
        BlockState targetState = level.getBlockState(target);
        // Machine parts are skipped before the capability lookup, so a controller or structure
        // block never takes items even if it exposes a handler.
        if (isMachinePart(targetState.getBlock())) {
            return stack;
        }
        IItemHandler handler = level.getCapability(
                Capabilities.ItemHandler.BLOCK, target, targetState, level.getBlockEntity(target), side);
        if (handler == null) {
            return stack;
        }
        // Passing false performs a real insert, not a simulation.
        return ItemHandlerHelper.insertItem(handler, stack, false);
    }

    /** True for this mod's own machine parts, which must never act as storage targets. */
    public static boolean isMachinePart(Block block) {
        return block instanceof BoreStructureBlock || block instanceof BoreControllerBlock
                || block instanceof ArborStructureBlock || block instanceof ArborControllerBlock;
    }

    /** All directions, with {@code preferred} first when given. */
    private static Direction[] order(@Nullable Direction preferred) {
        if (preferred == null) {
            return Direction.values();
        }
        // The result holds six entries with preferred at index 0. The other five keep the values()
        // order. For example, with preferred EAST the order is EAST, DOWN, UP, NORTH, SOUTH, WEST.
        Direction[] all = Direction.values();
        Direction[] ordered = new Direction[all.length];
        ordered[0] = preferred;
        int i = 1;
        for (Direction dir : all) {
            if (dir != preferred) {
                ordered[i++] = dir;
            }
        }
        return ordered;
    }
}
