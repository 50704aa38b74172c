// The host's Create: lifts blocks of the level into a moving contraption entity, and makes its client copy.
package standin;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;
import java.util.Collection;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

public final class Create {
    private Create() {
    }

    /** Assembles the blocks at the positions (with their block-entity NBT) into a contraption whose local origin is anchor. */
    public static AbstractContraptionEntity assemble(Level level, BlockPos anchor, Collection<BlockPos> positions) {
        Contraption contraption = new Contraption();
        for (BlockPos pos : positions) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) continue;
            BlockEntity be = level.getBlockEntity(pos);
            contraption.addBlock(new StructureBlockInfo(pos.subtract(anchor), state, be == null ? null : be.saveWithoutMetadata(level.registryAccess())));
            level.removeBlockEntity(pos);
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        return spawn(level, contraption, anchor.getX(), anchor.getY(), anchor.getZ(), -1);
    }

    /** The client's copy of a contraption entity: the same id and place, its own copy of the blocks. */
    public static AbstractContraptionEntity mirror(AbstractContraptionEntity entity, Level clientLevel) {
        Contraption copy = new Contraption();
        entity.getContraption().getBlocks().values().forEach(info -> copy.addBlock(
                new StructureBlockInfo(info.pos(), info.state(), info.nbt() == null ? null : info.nbt().copy())));
        AbstractContraptionEntity mirrored = spawn(clientLevel, copy, entity.getX(), entity.getY(), entity.getZ(), entity.getId());
        mirrored.setDeltaMovement(entity.getDeltaMovement());
        return mirrored;
    }

    private static AbstractContraptionEntity spawn(Level level, Contraption contraption, double x, double y, double z, int id) {
        AbstractContraptionEntity entity = new AbstractContraptionEntity(level, contraption) {
        };
        if (id >= 0) entity.setId(id);
        entity.setPos(x, y, z);
        level.addFreshEntity(entity);
        return entity;
    }
}
