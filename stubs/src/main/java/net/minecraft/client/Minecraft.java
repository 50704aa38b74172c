// Stand-in for Minecraft's client: the open screen, the client level and player, and the renderers.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Screen screen;
    public ClientLevel level;
    public LocalPlayer player;
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    public final Font font = new Font();
    private final Window window = new Window();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final ModelManager modelManager = new ModelManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    /** What the client start registered. */
    public final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> menuScreens = new HashMap<>();
    public final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new HashMap<>();
    public final Map<Block, BlockColor> blockColors = new HashMap<>();
    public final Map<Item, ItemColor> itemColors = new HashMap<>();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /**
     * With null this only clears the screen, while Minecraft opens the title screen when no level
     * is loaded.
     */
    public void setScreen(Screen next) {
        Screen old = screen;
        screen = next;
        if (old != null && old != next) old.removed();
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /**
     * True whenever the open screen pauses, while Minecraft pauses only in a single-player world
     * that is not opened to LAN.
     */
    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    public Window getWindow() {
        return window;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }
}
