// Stand-in for Mojang's render state: there is no GPU, so setting it does nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableBlend() { }
    public static void disableBlend() { }
    public static void enableDepthTest() { }
    public static void disableDepthTest() { }
    public static void setShaderColor(float r, float g, float b, float a) { }
}
