// Stand-in for Minecraft's creative tab: the stacks it lists.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

public class CreativeModeTab {
    private final List<ItemStack> items = new ArrayList<>();

    /**
     * The stub fills nothing into this list; Minecraft builds a tab's items from its display
     * generator.
     */
    public List<ItemStack> getDisplayItems() {
        return items;
    }
}
