// Stand-in for Minecraft's GUI drawing context: it records what is filled, blitted, drawn and written.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.joml.Vector3f;

public class GuiGraphics {
    public record Fill(int x0, int y0, int x1, int y1, int color) { }
    public record Blit(ResourceLocation texture, int x, int y, int width, int height) { }
    public record Text(String text, int x, int y, int color) { }
    public record ItemDraw(ItemStack stack, int x, int y) { }

    private final PoseStack pose = new PoseStack();
    public final List<Fill> fills = new ArrayList<>();
    public final List<Blit> blits = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();
    public final List<ItemDraw> items = new ArrayList<>();
    /** Tooltip lines shown this frame. */
    public final List<String> tooltip = new ArrayList<>();
    private int scissorDepth;

    public PoseStack pose() {
        return pose;
    }

    /**
     * Only the corner point passes through the pose, so widths and heights stored in Blit stay
     * unscaled.
     */
    private int tx(int x, int y) {
        return Math.round(pose.last().pose().transformPosition(new Vector3f(x, y, 0)).x());
    }

    private int ty(int x, int y) {
        return Math.round(pose.last().pose().transformPosition(new Vector3f(x, y, 0)).y());
    }

    /**
     * Only the transformed corners are recorded as given, while Minecraft swaps reversed corners
     * and draws the quad.
     */
    public void fill(int x0, int y0, int x1, int y1, int color) {
        fills.add(new Fill(tx(x0, y0), ty(x0, y0), tx(x1, y1), ty(x1, y1), color));
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight,
            int textureWidth, int textureHeight) {
        blits.add(new Blit(texture, tx(x, y), ty(x, y), width, height));
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, int u, int v, int uWidth, int vHeight,
            int textureWidth, int textureHeight) {
        blit(texture, x, y, width, height, (float) u, (float) v, uWidth, vHeight, textureWidth, textureHeight);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth,
            int textureHeight) {
        blit(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        blit(texture, x, y, width, height, u, v, width, height, 256, 256);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(new Text(text, tx(x, y), ty(x, y), color));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.text(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) items.add(new ItemDraw(stack.copy(), tx(x, y), ty(x, y)));
    }

    /**
     * Tooltips are only recorded as text lines and are never drawn.
     */
    public void renderTooltip(Font font, Component text, int x, int y) {
        tooltip.add(text.getString());
    }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        for (Component line : stack.getTooltipLines(Item.TooltipContext.EMPTY, TooltipFlag.NORMAL)) tooltip.add(line.getString());
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {
        for (Component line : lines) tooltip.add(line.getString());
    }

    /**
     * Only a depth counter changes and nothing is clipped, unlike Minecraft, which crops later
     * drawing to the box.
     */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        scissorDepth++;
    }

    public void disableScissor() {
        scissorDepth--;
    }

    /** Every string written this frame. */
    public List<String> strings() {
        List<String> all = new ArrayList<>();
        for (Text t : texts) all.add(t.text());
        return all;
    }
}
