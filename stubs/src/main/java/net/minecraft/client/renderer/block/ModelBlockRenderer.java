// Stand-in for Minecraft's model renderer: emits a model's quads as vertices.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class ModelBlockRenderer {
    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model,
            float red, float green, float blue, int light, int overlay, ModelData data, RenderType type) {
        // Emits four vertices per quad at placeholder corners, not the model's own geometry.
        for (int q = 0; q < model.quadCount(); q++) {
            for (int v = 0; v < 4; v++) {
                consumer.addVertex(pose.pose(), v & 1, q % 2, v >> 1).setColor(red, green, blue, 1F)
                        .setUv(0, 0).setOverlay(overlay).setLight(light).setNormal(pose, 0, 1, 0);
            }
        }
    }
}
