// The host's framed block entity: the camo its frame wears, saved as NBT under "camo" and sent to clients.
package standin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import xfacthd.framedblocks.api.camo.CamoContainer;
import xfacthd.framedblocks.api.camo.CamoContainerHelper;
import xfacthd.framedblocks.api.camo.empty.EmptyCamoContainer;

public class FramedBlockEntity extends BlockEntity {
    private CamoContainer<?, ?> camo = EmptyCamoContainer.EMPTY;

    public FramedBlockEntity(BlockPos pos, BlockState state) {
        super(Framed.FRAMED_CUBE_ENTITY, pos, state);
    }

    public CamoContainer<?, ?> getCamo() {
        return camo;
    }

    public void setCamo(CamoContainer<?, ?> camo) {
        this.camo = camo;
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("camo", CamoContainerHelper.writeToDisk(camo));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        camo = tag.contains("camo", Tag.TAG_COMPOUND) ? CamoContainerHelper.readFromDisk(tag.getCompound("camo")) : EmptyCamoContainer.EMPTY;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }
}
