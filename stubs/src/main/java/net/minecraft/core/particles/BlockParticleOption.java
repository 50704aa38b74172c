// Stand-in for Minecraft's block particle: a particle type with a block state.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public record BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) implements ParticleOptions {
    public ParticleType<BlockParticleOption> getType() {
        return type;
    }
}
