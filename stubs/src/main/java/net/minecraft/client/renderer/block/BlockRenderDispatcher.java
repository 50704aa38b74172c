// Stand-in for Minecraft's block renderer: a block is drawn as a cube of six quads.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class BlockRenderDispatcher {
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();
    private final BakedModel cube = BakedModel.of(6);

    public ModelBlockRenderer getModelRenderer() {
        return modelRenderer;
    }

    /**
     * Every MODEL state draws the same six-quad cube in the solid type, whatever its real model
     * is.
     */
    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        if (state.getRenderShape() != RenderShape.MODEL) return;
        modelRenderer.renderModel(pose.last(), buffers.getBuffer(RenderType.solid()), state, cube, 1F, 1F, 1F,
                light, overlay, ModelData.EMPTY, RenderType.solid());
    }
}
