// Stand-in for FramedBlocks' empty camo: a frame wearing nothing.
package xfacthd.framedblocks.api.camo.empty;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import xfacthd.framedblocks.api.camo.CamoContainer;
import xfacthd.framedblocks.api.camo.CamoContainerFactory;

public final class EmptyCamoContainer extends CamoContainer<Void, EmptyCamoContainer> {
    public static final CamoContainerFactory<EmptyCamoContainer> FACTORY = new CamoContainerFactory<>() {
        public boolean canHandle(ItemStack stack) {
            return false;
        }

        public EmptyCamoContainer applyCamo(Level level, BlockPos pos, Player player, ItemStack stack) {
            return null;
        }

        public boolean canApplyInCraftingRecipe(ItemStack stack) {
            return false;
        }

        public EmptyCamoContainer applyCamoInCraftingRecipe(ItemStack stack) {
            return null;
        }

        public boolean validateCamo(EmptyCamoContainer container) {
            return true;
        }

        public CompoundTag writeToDisk(EmptyCamoContainer container) {
            return new CompoundTag();
        }

        public EmptyCamoContainer readFromDisk(CompoundTag tag) {
            return EMPTY;
        }
    };
    public static final EmptyCamoContainer EMPTY = new EmptyCamoContainer();

    private EmptyCamoContainer() {
        super(null);
    }

    @Override
    public CamoContainerFactory<EmptyCamoContainer> getFactory() {
        return FACTORY;
    }
}
