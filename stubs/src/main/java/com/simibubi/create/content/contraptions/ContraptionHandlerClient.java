// Stand-in for Create's client contraption handler: the ray trace against a contraption's blocks.
package com.simibubi.create.content.contraptions;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class ContraptionHandlerClient {
    /** The face a ray enters a cell by, per axis, when stepping up (first) or down (second) that axis. */
    private static final Direction[][] ENTRY = {
            {Direction.WEST, Direction.EAST}, {Direction.DOWN, Direction.UP}, {Direction.NORTH, Direction.SOUTH}};

    /**
     * Walks the ray from origin to target cell by cell through the contraption's local space; the first cell
     * holding a contraption block is hit. The hit is in local coordinates; null when the ray misses.
     */
    @Nullable
    public static BlockHitResult rayTraceContraption(Vec3 origin, Vec3 target, AbstractContraptionEntity contraptionEntity) {
        Vec3 from = contraptionEntity.toLocalVector(origin, 1F);
        Vec3 ray = contraptionEntity.toLocalVector(target, 1F).subtract(from);
        double[] start = {from.x(), from.y(), from.z()};
        double[] dir = {ray.x(), ray.y(), ray.z()};
        int[] cell = new int[3];
        int[] step = new int[3];
        double[] next = new double[3];
        double[] delta = new double[3];
        int main = 0;
        for (int a = 0; a < 3; a++) {
            cell[a] = (int) Math.floor(start[a]);
            step[a] = (int) Math.signum(dir[a]);
            delta[a] = step[a] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dir[a]);
            next[a] = step[a] == 0 ? Double.POSITIVE_INFINITY : (cell[a] + (step[a] > 0 ? 1 : 0) - start[a]) / dir[a];
            if (Math.abs(dir[a]) > Math.abs(dir[main])) main = a;
        }
        double t = 0;
        Direction face = null;
        while (t <= 1) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            StructureBlockInfo info = contraptionEntity.getContraption().getBlocks().get(pos);
            // Each non-air block counts as a full cube here; Create clips the ray against the
            // block's shape.
            if (info != null && !info.state().isAir()) {
                boolean inside = face == null;
                return new BlockHitResult(from.add(ray.scale(t)), inside ? ENTRY[main][dir[main] >= 0 ? 0 : 1] : face, pos, inside);
            }
            int a = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            t = next[a];
            next[a] += delta[a];
            cell[a] += step[a];
            face = ENTRY[a][step[a] > 0 ? 0 : 1];
        }
        return null;
    }
}
