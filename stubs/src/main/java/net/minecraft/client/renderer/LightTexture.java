// Stand-in for Minecraft's light-map constants.
package net.minecraft.client.renderer;

public final class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0;
    public static final int FULL_SKY = 0xF00000;
    public static final int FULL_BLOCK = 0xF0;

    private LightTexture() {
    }

    public static int pack(int block, int sky) {
        return block << 4 | sky << 20;
    }
}
