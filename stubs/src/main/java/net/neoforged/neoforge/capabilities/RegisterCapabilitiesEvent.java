// Stand-in for NeoForge's event where mods attach capabilities to blocks and block entities.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

public class RegisterCapabilitiesEvent extends Event {
    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider, Block... blocks) {
        for (Block block : blocks) capability.addProvider(block, provider);
    }

    @SuppressWarnings("unchecked")
    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<BE> type,
            ICapabilityProvider<? super BE, C, T> provider) {
        for (Block block : type.getValidBlocks()) {
            capability.addProvider(block, (level, pos, state, be, context) ->
                    be != null && be.getType() == type ? provider.getCapability((BE) be, context) : null);
        }
    }
}
