/*
 * Defines a handheld filter item whose settings live in an ore filter data component on its own
 * stack. getData and setData read and write that component. use opens the filter menu on the
 * server for the slot holding the item, and the tooltip sums up the stored mode and the first
 * entries.
 */
package dev.melriria.deepbore.item;

import dev.melriria.deepbore.menu.BoreFilterMenu;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Handheld ore filter. Right click opens the filter GUI ({@link BoreFilterMenu}); the data
 * itself lives in the {@link ModDataComponents#ORE_FILTER} component.
 */
public class BoreFilterItem extends Item {
    public BoreFilterItem(Properties properties) {
        super(properties);
    }

    /**
     * Returns EMPTY for an empty stack, a stack of another item, or a filter stack without the
     * component, so callers never receive null.
     */
    public static BoreFilterData getData(ItemStack stack) {
        if (stack.isEmpty() || !(stack.getItem() instanceof BoreFilterItem)) {
            return BoreFilterData.EMPTY;
        }
        return stack.getOrDefault(ModDataComponents.ORE_FILTER.get(), BoreFilterData.EMPTY);
    }

    /**
     * Writes nothing when the stack holds some other item, so filter data cannot be attached to a
     * foreign stack through this method.
     */
    public static void setData(ItemStack stack, BoreFilterData data) {
        if (stack.getItem() instanceof BoreFilterItem) {
            stack.set(ModDataComponents.ORE_FILTER.get(), data);
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server opens the menu; on the client the method just reports success below.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            // 40 is the offhand slot index in the player inventory
            int slot = hand == InteractionHand.OFF_HAND ? 40 : player.getInventory().selected;
            // The server-side menu factory captures the slot, and the same slot is written to the
            // buffer, so the client builds its copy of the menu against the same inventory slot.
            serverPlayer.openMenu(new SimpleMenuProvider(
                (id, inventory, menuPlayer) -> new BoreFilterMenu(id, inventory, slot),
                Component.translatable("gui.deepbore.filter.title")
            ), buf -> buf.writeVarInt(slot));
        }
        // sidedSuccess reports success on the client and consume on the server, and the stack is
        // returned unchanged on both sides.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        BoreFilterData data = getData(stack);
        tooltip.add(Component.translatable(data.blacklist()
            ? "tooltip.deepbore.ore_filter.blacklist"
            : "tooltip.deepbore.ore_filter.whitelist"));
        List<ItemStack> entries = data.asStacks();
        if (entries.isEmpty()) {
            tooltip.add(Component.translatable("tooltip.deepbore.ore_filter.empty"));
        } else {
            // At most five entries are listed. asStacks drops unknown ids first, so a filter
            // holding five ids, one of them no longer registered, shows four lines.
            int shown = Math.min(entries.size(), 5);
            for (int i = 0; i < shown; i++) {
                tooltip.add(Component.translatable("tooltip.deepbore.ore_filter.entry",
                    entries.get(i).getHoverName()));
            }
        }
        tooltip.add(Component.translatable("tooltip.deepbore.ore_filter.use"));
    }
}
