// Stand-in for NeoForge's block capability: providers registered per block, asked in order.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockCapability<T, C> {
    private final ResourceLocation name;
    private final Map<Block, List<IBlockCapabilityProvider<T, C>>> providers = new HashMap<>();

    private BlockCapability(ResourceLocation name) {
        this.name = name;
    }

    /**
     * Each call makes a new instance; NeoForge returns the existing capability for an already used
     * name, type and context.
     */
    public static <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> type, Class<C> context) {
        return new BlockCapability<>(name);
    }

    public ResourceLocation name() {
        return name;
    }

    void addProvider(Block block, IBlockCapabilityProvider<T, C> provider) {
        providers.computeIfAbsent(block, b -> new ArrayList<>()).add(provider);
    }

    public T getCapability(Level level, BlockPos pos, BlockState state, BlockEntity be, C context) {
        for (IBlockCapabilityProvider<T, C> provider : providers.getOrDefault(state.getBlock(), List.of())) {
            T found = provider.getCapability(level, pos, state, be, context);
            if (found != null) return found;
        }
        return null;
    }
}
