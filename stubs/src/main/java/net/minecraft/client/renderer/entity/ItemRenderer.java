// Stand-in for Minecraft's item renderer: an item in the world is drawn as one quad, and remembered.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    /** The items drawn in the world, in order. */
    public final List<ItemStack> drawn = new ArrayList<>();

    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
            MultiBufferSource buffers, Level level, int seed) {
        if (stack.isEmpty()) return;
        drawn.add(stack.copy());
        // Always cutout, not the item model's own render type.
        VertexConsumer vc = buffers.getBuffer(RenderType.cutout());
        for (int v = 0; v < 4; v++) vc.addVertex(pose.last().pose(), v & 1, v >> 1, 0).setLight(light).setOverlay(overlay);
    }
}
