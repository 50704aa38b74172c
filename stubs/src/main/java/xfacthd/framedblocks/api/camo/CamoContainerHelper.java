// Stand-in for FramedBlocks' camo helper: the registered factories, and camo made, checked, written and read through them.
package xfacthd.framedblocks.api.camo;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import xfacthd.framedblocks.api.camo.empty.EmptyCamoContainer;

public final class CamoContainerHelper {
    private static final Map<ResourceLocation, CamoContainerFactory<?>> FACTORIES = new LinkedHashMap<>();

    static {
        registerFactory(ResourceLocation.fromNamespaceAndPath("framedblocks", "empty"), EmptyCamoContainer.FACTORY);
    }

    private CamoContainerHelper() {
    }

    public static void registerFactory(ResourceLocation id, CamoContainerFactory<?> factory) {
        if (FACTORIES.putIfAbsent(id, factory) != null) throw new IllegalStateException("Duplicate camo factory " + id);
    }

    @Nullable
    public static CamoContainerFactory<?> findCamoFactory(ItemStack stack) {
        if (stack.isEmpty()) return null;
        for (CamoContainerFactory<?> factory : FACTORIES.values()) {
            if (factory.canHandle(stack)) return factory;
        }
        return null;
    }

    /** A player uses the stack on a frame wearing current: an empty frame takes the camo the stack makes; else it keeps current. */
    public static CamoContainer<?, ?> handleCamoInteraction(Level level, BlockPos pos, Player player, CamoContainer<?, ?> current,
            ItemStack stack) {
        CamoContainerFactory<?> factory = findCamoFactory(stack);
        if (!current.isEmpty() || factory == null) return current;
        CamoContainer<?, ?> applied = factory.applyCamo(level, pos, player, stack);
        return applied != null ? applied : current;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean validateCamo(CamoContainer<?, ?> camo) {
        return ((CamoContainerFactory) camo.getFactory()).validateCamo(camo);
    }

    /** The camo as NBT: its factory's data plus the factory's id under "type". */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static CompoundTag writeToDisk(CamoContainer<?, ?> camo) {
        CompoundTag tag = ((CamoContainerFactory) camo.getFactory()).writeToDisk(camo);
        FACTORIES.forEach((id, factory) -> {
            if (factory == camo.getFactory()) tag.putString("type", id.toString());
        });
        return tag;
    }

    /** The camo stored in the tag; empty when its type is unknown. */
    public static CamoContainer<?, ?> readFromDisk(CompoundTag tag) {
        CamoContainerFactory<?> factory = FACTORIES.get(ResourceLocation.parse(tag.getString("type")));
        return factory == null ? EmptyCamoContainer.EMPTY : factory.readFromDisk(tag);
    }
}
