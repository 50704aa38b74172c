// Stand-in for Minecraft's font: fixed-width metrics, and text drawn in the world is remembered.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;
    /** Text drawn into the world (not a screen), in order. */
    public final List<String> drawnInWorld = new ArrayList<>();

    /**
     * Every character is six wide here, unlike Minecraft's per-glyph widths.
     */
    public int width(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    public void drawInBatch8xOutline(FormattedCharSequence text, float x, float y, int color, int outlineColor,
            Matrix4f pose, MultiBufferSource buffers, int light) {
        drawnInWorld.add(text.text());
    }
}
