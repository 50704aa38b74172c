// The host's block camo (framedblocks:block): a frame wearing a block state, made from a block item.
package standin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import xfacthd.framedblocks.api.block.IFramedBlock;
import xfacthd.framedblocks.api.camo.CamoContainer;
import xfacthd.framedblocks.api.camo.CamoContainerFactory;

public final class BlockCamoContainer extends CamoContainer<BlockState, BlockCamoContainer> {
    public static final Factory FACTORY = new Factory();

    public BlockCamoContainer(BlockState state) {
        super(state);
    }

    @Override
    public CamoContainerFactory<BlockCamoContainer> getFactory() {
        return FACTORY;
    }

    public static final class Factory extends CamoContainerFactory<BlockCamoContainer> {
        @Override
        public boolean canHandle(ItemStack stack) {
            return stack.getItem() instanceof BlockItem;
        }

        @Override
        public BlockCamoContainer applyCamo(Level level, BlockPos pos, Player player, ItemStack stack) {
            BlockCamoContainer camo = applyCamoInCraftingRecipe(stack);
            if (camo == null) return null;
            if (!player.getAbilities().instabuild) stack.shrink(1);
            return camo;
        }

        @Override
        public boolean canApplyInCraftingRecipe(ItemStack stack) {
            return applyCamoInCraftingRecipe(stack) != null;
        }

        @Override
        public BlockCamoContainer applyCamoInCraftingRecipe(ItemStack stack) {
            if (!canHandle(stack)) return null;
            BlockCamoContainer camo = new BlockCamoContainer(((BlockItem) stack.getItem()).getBlock().defaultBlockState());
            return validateCamo(camo) ? camo : null;
        }

        /** A camo is a plain block: not air, not a frame, without a block entity. */
        @Override
        public boolean validateCamo(BlockCamoContainer camo) {
            BlockState state = camo.getContent();
            return !state.isAir() && !(state.getBlock() instanceof IFramedBlock) && !(state.getBlock() instanceof EntityBlock);
        }

        @Override
        public CompoundTag writeToDisk(BlockCamoContainer camo) {
            CompoundTag properties = new CompoundTag();
            for (Property<?> property : camo.getContent().getProperties()) properties.putString(property.getName(), valueName(camo.getContent(), property));
            CompoundTag state = new CompoundTag();
            state.putString("Name", BuiltInRegistries.BLOCK.getKey(camo.getContent().getBlock()).toString());
            state.put("Properties", properties);
            CompoundTag tag = new CompoundTag();
            tag.put("state", state);
            return tag;
        }

        @Override
        public BlockCamoContainer readFromDisk(CompoundTag tag) {
            CompoundTag saved = tag.getCompound("state");
            BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(saved.getString("Name"))).defaultBlockState();
            for (Property<?> property : state.getProperties()) state = withValue(state, property, saved.getCompound("Properties").getString(property.getName()));
            return new BlockCamoContainer(state);
        }

        private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
            return property.getName(state.getValue(property));
        }

        private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String name) {
            for (T value : property.getPossibleValues()) {
                if (property.getName(value).equals(name)) return state.setValue(property, value);
            }
            return state;
        }
    }
}
