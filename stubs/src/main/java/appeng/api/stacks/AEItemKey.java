// Stand-in for AE2's item key: an item with its components, without a count.
package appeng.api.stacks;

import net.minecraft.world.item.ItemStack;

public final class AEItemKey extends AEKey {
    private final ItemStack template;

    private AEItemKey(ItemStack template) {
        this.template = template;
    }

    public static AEItemKey of(ItemStack stack) {
        return stack.isEmpty() ? null : new AEItemKey(stack.copyWithCount(1));
    }

    public ItemStack toStack(int count) {
        return template.copyWithCount(count);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEItemKey other && ItemStack.isSameItemSameComponents(template, other.template);
    }

    @Override
    public int hashCode() {
        return template.getItem().hashCode();
    }
}
