// Stand-in for FramedBlocks' camo container factory: makes one kind of camo from an item, checks it, stores it as NBT.
package xfacthd.framedblocks.api.camo;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class CamoContainerFactory<T extends CamoContainer<?, T>> {
    /** Whether this kind of camo is made from such an item. */
    public abstract boolean canHandle(ItemStack stack);

    /** The camo a player applies with the stack (one item used unless creative), or null if it makes no valid camo. */
    @Nullable
    public abstract T applyCamo(Level level, BlockPos pos, Player player, ItemStack stack);

    public abstract boolean canApplyInCraftingRecipe(ItemStack stack);

    /** The camo a crafting recipe makes from the stack, nothing used. */
    @Nullable
    public abstract T applyCamoInCraftingRecipe(ItemStack stack);

    public abstract boolean validateCamo(T container);

    public abstract CompoundTag writeToDisk(T container);

    public abstract T readFromDisk(CompoundTag tag);
}
