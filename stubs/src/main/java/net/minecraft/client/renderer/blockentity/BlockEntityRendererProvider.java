// Stand-in for Minecraft's block-entity renderer factory.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    class Context {

        /**
         * Reads the renderer from the game instance on each call; Minecraft's context returns the
         * item renderer it was built with.
         */
        public ItemRenderer getItemRenderer() {
            return Minecraft.getInstance().getItemRenderer();
        }
    }
}
