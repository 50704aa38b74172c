// Stand-in for Minecraft's ClickType: the kinds of click a menu receives.
package net.minecraft.world.inventory;

/**
 * Only three of the click types Minecraft defines.
 */
public enum ClickType {
    PICKUP,
    QUICK_MOVE,
    SWAP
}
