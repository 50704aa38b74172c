/*
 * Maps a sapling item to a tree species and builds tree shapes as lists of block offsets with
 * states, relative to the tree's base. previewShape draws a small hand-built model chosen by log
 * type. shape builds the full-size tree from the species' trunk height, footprint and canopy
 * radius. harvest turns shape into item drops through the blocks' drop rules without placing any
 * blocks.
 */
package dev.melriria.deepbore.arbor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Sapling species table and procedural tree shapes.
 */
public final class ArborTrees {

    private ArborTrees() {
    }

    public record Voxel(int x, int y, int z, BlockState state) {
    }

    /**
     * twoByTwo widens the trunk to a 2x2 footprint in shape; trunkH is the log column height and
     * canopy the leaf radius below the trunk top, one less at and above it.
     */
    public record Species(Block log, Block leaves, boolean twoByTwo, int trunkH, int canopy) {
    }

    public static boolean isSapling(ItemStack stack) {
        if (stack.isEmpty()) return false;
        return stack.is(ItemTags.SAPLINGS)
                || stack.is(Items.MANGROVE_PROPAGULE)
                || stack.is(Items.AZALEA)
                || stack.is(Items.FLOWERING_AZALEA);
    }

    /**
     * Items are compared by identity; anything unmatched, the oak sapling included, falls through
     * to the oak entry, so every item yields some species.
     */
    public static Species of(Item sapling) {
        if (sapling == Items.SPRUCE_SAPLING)
            return new Species(Blocks.SPRUCE_LOG, Blocks.SPRUCE_LEAVES, true, 8, 3);
        if (sapling == Items.BIRCH_SAPLING)
            return new Species(Blocks.BIRCH_LOG, Blocks.BIRCH_LEAVES, false, 6, 2);
        if (sapling == Items.JUNGLE_SAPLING)
            return new Species(Blocks.JUNGLE_LOG, Blocks.JUNGLE_LEAVES, true, 8, 3);
        if (sapling == Items.ACACIA_SAPLING)
            return new Species(Blocks.ACACIA_LOG, Blocks.ACACIA_LEAVES, false, 6, 3);
        if (sapling == Items.DARK_OAK_SAPLING)
            return new Species(Blocks.DARK_OAK_LOG, Blocks.DARK_OAK_LEAVES, true, 7, 3);
        if (sapling == Items.CHERRY_SAPLING)
            return new Species(Blocks.CHERRY_LOG, Blocks.CHERRY_LEAVES, false, 6, 3);
        if (sapling == Items.MANGROVE_PROPAGULE)
            return new Species(Blocks.MANGROVE_LOG, Blocks.MANGROVE_LEAVES, false, 6, 3);
        if (sapling == Items.AZALEA || sapling == Items.FLOWERING_AZALEA)
            return new Species(Blocks.OAK_LOG, Blocks.AZALEA_LEAVES, false, 5, 2);
        return new Species(Blocks.OAK_LOG, Blocks.OAK_LEAVES, false, 6, 2);
    }

    /** Small display shape for the species. */
    public static List<Voxel> displayShape(Species s) {
        return previewShape(s);
    }

    /**
     * Specific logs are checked before twoByTwo. Spruce, though two-by-two, therefore gets its
     * single-trunk spruce model, jungle and dark oak reach wide, and mangrove, azalea and oak fall
     * to oak.
     */
    public static List<Voxel> previewShape(Species s) {
        List<Voxel> out = new ArrayList<>();
        BlockState log = s.log().defaultBlockState();
        BlockState leaf = s.leaves().defaultBlockState();

        if (s.log() == Blocks.SPRUCE_LOG) {
            spruce(out, log, leaf);
        } else if (s.log() == Blocks.ACACIA_LOG) {
            acacia(out, log, leaf);
        } else if (s.log() == Blocks.BIRCH_LOG) {
            birch(out, log, leaf);
        } else if (s.log() == Blocks.CHERRY_LOG) {
            cherry(out, log, leaf);
        } else if (s.twoByTwo()) {
            wide(out, log, leaf);
        } else {
            oak(out, log, leaf);
        }
        return out;
    }

    private static void oak(List<Voxel> out, BlockState log, BlockState leaf) {
        for (int y = 0; y < 4; y++) out.add(new Voxel(0, y, 0, log));
        ring(out, leaf, 0, 2, 2, true);
        ring(out, leaf, 0, 3, 2, false);
        ring(out, leaf, 0, 4, 1, false);
        out.add(new Voxel(0, 5, 0, leaf));
    }

    private static void birch(List<Voxel> out, BlockState log, BlockState leaf) {
        for (int y = 0; y < 5; y++) out.add(new Voxel(0, y, 0, log));
        ring(out, leaf, 0, 3, 1, false);
        ring(out, leaf, 0, 4, 2, true);
        ring(out, leaf, 0, 5, 1, false);
        out.add(new Voxel(0, 6, 0, leaf));
    }

    /** Spruce: wide base layers narrowing to a pointed tip. */
    private static void spruce(List<Voxel> out, BlockState log, BlockState leaf) {
        for (int y = 0; y < 6; y++) out.add(new Voxel(0, y, 0, log));
        layer(out, leaf, 0, 2, 2);
        layer(out, leaf, 0, 3, 2);
        layer(out, leaf, 0, 4, 1);
        out.add(new Voxel(0, 5, 0, leaf));
        out.add(new Voxel(0, 6, 0, leaf));
    }

    /** Acacia: short trunk forking into two offset flat canopies. */
    private static void acacia(List<Voxel> out, BlockState log, BlockState leaf) {
        for (int y = 0; y < 3; y++) out.add(new Voxel(0, y, 0, log));
        // lean out at the top
        out.add(new Voxel(1, 3, 0, log));
        out.add(new Voxel(-1, 3, 1, log));
        ring(out, leaf, 1, 4, 2, false);
        ring(out, leaf, -1, 4, 2, false);
        out.add(new Voxel(1, 5, 0, leaf));
        out.add(new Voxel(-1, 5, 1, leaf));
    }

    private static void cherry(List<Voxel> out, BlockState log, BlockState leaf) {
        for (int y = 0; y < 4; y++) out.add(new Voxel(0, y, 0, log));
        out.add(new Voxel(1, 3, 0, log));
        out.add(new Voxel(-1, 3, -1, log));
        ring(out, leaf, 0, 3, 2, true);
        ring(out, leaf, 0, 4, 2, false);
        ring(out, leaf, 1, 4, 1, false);
        ring(out, leaf, -1, 4, 1, false);
        out.add(new Voxel(0, 5, 0, leaf));
    }

    /**
     * Leaf squares span x and z from -r to 1 + r around the 2x2 trunk, minus their four corners;
     * at y 2 the trunk cells are skipped as well, so the layers hold 28, 32 and 12 leaves (r 2, 2,
     * 1).
     */
    private static void wide(List<Voxel> out, BlockState log, BlockState leaf) {
        // 2x2 trunk column
        for (int y = 0; y < 3; y++) {
            out.add(new Voxel(0, y, 0, log));
            out.add(new Voxel(1, y, 0, log));
            out.add(new Voxel(0, y, 1, log));
            out.add(new Voxel(1, y, 1, log));
        }
        // little blob of leaves
        for (int y = 2; y <= 4; y++) {
            int r = y == 4 ? 1 : 2;
            for (int x = -r; x <= 1 + r; x++) {
                for (int z = -r; z <= 1 + r; z++) {
                    boolean trunk = x >= 0 && x <= 1 && z >= 0 && z <= 1 && y < 3;
                    if (trunk) continue;
                    if (x == -r && z == -r) continue;
                    if (x == 1 + r && z == -r) continue;
                    if (x == -r && z == 1 + r) continue;
                    if (x == 1 + r && z == 1 + r) continue;
                    out.add(new Voxel(x, y, z, leaf));
                }
            }
        }
    }

    /**
     * Square of leaves centred on (cx, y, 0) with Chebyshev radius r, centre included; softCorners
     * drops the four cells where both |x| and |z| equal r, so r 2 gives 21 cells instead of 25,
     * and r 1 untrimmed gives 9.
     */
    private static void ring(List<Voxel> out, BlockState leaf, int cx, int y, int r, boolean softCorners) {
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                if (x == 0 && z == 0) {
                    out.add(new Voxel(cx, y, 0, leaf));
                    continue;
                }
                int m = Math.max(Math.abs(x), Math.abs(z));
                if (m > r) continue;
                if (softCorners && Math.abs(x) == r && Math.abs(z) == r) continue;
                out.add(new Voxel(cx + x, y, z, leaf));
            }
        }
    }

    /**
     * Keeps cells whose |x| + |z| is at most r + 1, then adds the centre outside the loop; for r 2
     * only the four corners (sum 4) fall out, giving 21 cells, and for r 1 the whole 3x3 of 9
     * stays.
     */
    private static void layer(List<Voxel> out, BlockState leaf, int cx, int y, int r) {
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                if (Math.abs(x) + Math.abs(z) <= r + 1 && (x != 0 || z != 0)) {
                    out.add(new Voxel(cx + x, y, z, leaf));
                }
            }
        }
        out.add(new Voxel(cx, y, 0, leaf));
    }

    public static List<Voxel> shape(Species s) {
        List<Voxel> out = new ArrayList<>();
        BlockState log = s.log().defaultBlockState();
        BlockState leaf = s.leaves().defaultBlockState();
        // Footprint width, used for the trunk and to stretch the canopy range by bx - 1 on the far
        // sides.
        int bx = s.twoByTwo() ? 2 : 1;

        // trunk column (footprint bx × bx, height trunkH)
        for (int y = 0; y < s.trunkH(); y++) {
            for (int dx = 0; dx < bx; dx++) {
                for (int dz = 0; dz < bx; dz++) {
                    out.add(new Voxel(dx, y, dz, log));
                }
            }
        }

        // canopy: rounded blob around the trunk top
        int top = s.trunkH();
        int r = s.canopy();
        // Four leaf layers, from two below the trunk top to one above it; layers at or above top
        // shrink the radius by one.
        for (int y = top - 2; y <= top + 1; y++) {
            int rr = (y >= top) ? r - 1 : r;
            for (int x = -rr; x <= rr + (bx - 1); x++) {
                for (int z = -rr; z <= rr + (bx - 1); z++) {
                    // distance from nearest trunk column
                    int tx = x < 0 ? x : Math.max(0, x - (bx - 1));
                    int tz = z < 0 ? z : Math.max(0, z - (bx - 1));
                    int d = tx * tx + tz * tz + (y - top) * (y - top);
                    // Keeps cells within squared distance rr² + 1. Default oak (bx 1, trunkH 6,
                    // canopy 2) gives 4, 12, 9 and 5 leaves for y 4 to 7, 30 in all, over 6 logs.
                    if (d > rr * rr + 1) continue;
                    // skip leaves sitting inside the trunk column body
                    if (x >= 0 && x < bx && z >= 0 && z < bx && y < top) continue;
                    out.add(new Voxel(x, y, z, leaf));
                }
            }
        }
        return out;
    }

    /**
     * Collects the drops every block of the grown shape would yield with the given tool.
     */
    public static List<ItemStack> harvest(ServerLevel level, BlockPos origin, Species s, ItemStack tool) {
        List<ItemStack> drops = new ArrayList<>();
        for (Voxel v : shape(s)) {
            BlockPos p = origin.offset(v.x(), v.y(), v.z());
            drops.addAll(Block.getDrops(v.state(), level, p, null, null, tool));
        }
        return drops;
    }
}
