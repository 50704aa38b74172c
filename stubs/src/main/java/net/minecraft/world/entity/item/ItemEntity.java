// Stand-in for Minecraft's dropped item in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level);
        this.item = item;
        this.width = 0.25F;
        this.height = 0.25F;
        // Starts still; Minecraft gives new drops random motion.
        setPos(x, y, z);
    }

    public ItemStack getItem() {
        return item;
    }
}
