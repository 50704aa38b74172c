// Stand-in for Create's contraption entity: an entity carrying a contraption whose local origin is the entity's
// position (no rotation); it moves by its delta movement each tick.
package com.simibubi.create.content.contraptions;

import com.simibubi.create.api.behaviour.interaction.MovingInteractionBehaviour;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractContraptionEntity extends Entity {
    protected Contraption contraption;

    protected AbstractContraptionEntity(Level level, Contraption contraption) {
        super(level);
        this.contraption = contraption;
    }

    public Contraption getContraption() {
        return contraption;
    }

    /**
     * partialTicks is ignored and no rotation is applied here; Create rotates the vector and
     * interpolates the position.
     */
    public Vec3 toGlobalVector(Vec3 localVec, float partialTicks) {
        return localVec.add(position());
    }

    public Vec3 toLocalVector(Vec3 globalVec, float partialTicks) {
        return globalVec.subtract(position());
    }

    /** A player uses the block at localPos: its interactor handles it, if it has one. */
    public boolean handlePlayerInteraction(Player player, BlockPos localPos, Direction side, InteractionHand hand) {
        MovingInteractionBehaviour behaviour = contraption.getInteractors().get(localPos);
        return behaviour != null && behaviour.handlePlayerInteraction(player, hand, localPos, this);
    }

    @Override
    public void tick() {
        Vec3 next = position().add(getDeltaMovement());
        setPos(next.x(), next.y(), next.z());
    }

    /** The box around the contraption's blocks, where they are now. */
    @Override
    public AABB getBoundingBox() {
        AABB box = null;
        for (BlockPos pos : contraption.getBlocks().keySet()) box = box == null ? new AABB(pos) : box.minmax(new AABB(pos));
        return box == null ? new AABB(position(), position()) : box.move(getX(), getY(), getZ());
    }
}
