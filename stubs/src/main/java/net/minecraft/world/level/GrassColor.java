// Stand-in for Minecraft's grass colour map: the default colour of temperate grass.
package net.minecraft.world.level;

public final class GrassColor {
    private GrassColor() {
    }

    /**
     * A fixed value here; Minecraft reads this colour from the loaded grass colour map.
     */
    public static int getDefaultColor() {
        return 0x48B518;
    }
}
