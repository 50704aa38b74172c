// Stand-in for Mojang's GUI lighting presets: nothing to light without a GPU.
package com.mojang.blaze3d.platform;

public final class Lighting {
    private Lighting() {
    }

    public static void setupForFlatItems() {
    }

    public static void setupForEntityInInventory() {
    }
}
