// Stand-in for Minecraft's baked model: here a number of quads in a render type.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;

public interface BakedModel {
    int quadCount();

    default ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) {
        // Always solid; NeoForge uses the block's render layers.
        return ChunkRenderTypeSet.of(RenderType.solid());
    }

    /** A plain model of the given number of quads. */
    static BakedModel of(int quads) {
        return () -> quads;
    }
}
