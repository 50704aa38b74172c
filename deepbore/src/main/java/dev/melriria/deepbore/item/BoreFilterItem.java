package dev.melriria.deepbore.item;

import dev.melriria.deepbore.menu.BoreFilterMenu;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The ore filter item. Using it opens the filter GUI ({@link BoreFilterMenu}) for the stack in hand;
 * the list and whitelist/blacklist mode are stored on the stack as {@link BoreFilterData}.
 */
public class BoreFilterItem extends Item {

    public BoreFilterItem(Properties properties) {
        super(properties);
    }

    /** The filter data stored on {@code stack}; never null. */
    public static BoreFilterData getData(ItemStack stack) {
        // A non-filter stack yields EMPTY rather than reading the component, so callers can pass
        // any stack, including an empty one.
        if (stack.isEmpty() || !(stack.getItem() instanceof BoreFilterItem)) return BoreFilterData.EMPTY;
        return stack.getOrDefault(ModDataComponents.ORE_FILTER.get(), BoreFilterData.EMPTY);
    }

    /** Writes {@code data} onto {@code stack}. */
    public static void setData(ItemStack stack, BoreFilterData data) {
        // Stacks of any other item are left untouched, so the component only ever lives on filter
        // items.
        if (!(stack.getItem() instanceof BoreFilterItem)) return;
        stack.set(ModDataComponents.ORE_FILTER.get(), data);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The menu is opened only on the server; the client gets the same menu through the network
        // open call.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            // The inventory slot holding the filter: the offhand slot, or the selected hotbar slot.
            final int slot = hand == InteractionHand.OFF_HAND ? Inventory.SLOT_OFFHAND : player.getInventory().selected;
            // The slot is sent to the client so both sides' menus address the same stack.
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (id, inventory, p) -> new BoreFilterMenu(id, inventory, slot),
                    Component.translatable("gui.deepbore.filter.title")),
                    buf -> buf.writeVarInt(slot));
        }
        // Success on both sides, so the client plays the swing and does not fall through to other
        // use handling.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Falls back to the empty data when the stack has no component, so the mode reads as
        // whitelist and the list as empty.
        BoreFilterData data = getData(stack);
        tooltip.add(Component.translatable(data.blacklist()
                ? "tooltip.deepbore.ore_filter.blacklist" : "tooltip.deepbore.ore_filter.whitelist"));
        List<ItemStack> stacks = data.asStacks();
        if (stacks.isEmpty()) {
            tooltip.add(Component.translatable("tooltip.deepbore.ore_filter.empty"));
        } else {
            // At most five entries are listed; a filter holding eight shows only the first five.
            int shown = Math.min(stacks.size(), BoreFilterData.SLOTS);
            for (int i = 0; i < shown; i++) {
                tooltip.add(Component.translatable("tooltip.deepbore.ore_filter.entry",
                        stacks.get(i).getHoverName()));
            }
        }
        tooltip.add(Component.translatable("tooltip.deepbore.ore_filter.use"));
    }
}
