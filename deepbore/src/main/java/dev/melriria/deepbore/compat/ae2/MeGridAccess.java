package dev.melriria.deepbore.compat.ae2;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.storage.MEStorage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Central access point to the ME network for DeepBore machines.
 */
public final class MeGridAccess {
    private MeGridAccess() {
    }

    /** Returns the ME storage of the grid found at the given position, or null if there is none. */
    @Nullable
    public static MEStorage findStorage(Level level, BlockPos machinePos, @Nullable Direction preferredSide) {
        IGrid grid = findGrid(level, machinePos, preferredSide);
        return grid == null ? null : grid.getStorageService().getInventory();
    }

    /**
     * Returns the grid of the block at the given position, using the node on the preferred side
     * (or UP when none is given) and falling back to the first node on any side. Returns null if
     * that node is missing or inactive.
     */
    @Nullable
    public static IGrid findGrid(Level level, BlockPos machinePos, @Nullable Direction preferredSide) {
        // Only block entities that host in-world grid nodes qualify; anything else, including an
        // empty position, yields null.
        BlockEntity entity = level.getBlockEntity(machinePos);
        if (!(entity instanceof IInWorldGridNodeHost host)) {
            return null;
        }
        // With no preferred side, UP is tried first so the lookup still has a fixed starting
        // point.
        IGridNode node = preferredSide == null
            ? host.getGridNode(Direction.UP)
            : host.getGridNode(preferredSide);
        // Fallback scans sides in Direction.values() order and takes the first side that exposes a
        // node.
        if (node == null) {
            for (Direction dir : Direction.values()) {
                node = host.getGridNode(dir);
                if (node != null) {
                    break;
                }
            }
        }
        // An inactive node, such as an unpowered or unchanneled one, is treated the same as no
        // network at all.
        if (node == null || !node.isActive()) {
            return null;
        }
        return node.getGrid();
    }
}
