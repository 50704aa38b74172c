/*
 * Registers the mod's items under the deepbore namespace through one deferred register: two
 * durable drill bits, a survey card, three upgrades, the ore filter and the blueprint, most of
 * them plain items with a fixed translated tooltip line. Static helpers classify stacks: isUpgrade
 * and isOreFilter by exact item or class, and isDrillBit by item, then tag, then registry path.
 * register must be attached to the mod event bus so the DeferredItem holders resolve; calling
 * get() on them earlier fails.
 */
package dev.melriria.deepbore.item;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("deepbore");
    /**
     * The tag lets items defined elsewhere count as drill bits in isDrillBit without being listed
     * in this class.
     */
    public static final TagKey<Item> DRILL_BITS = TagKey.create(
        Registries.ITEM,
        ResourceLocation.fromNamespaceAndPath("deepbore", "drill_bits")
    );

    /**
     * Damageable with 2048 uses and limited to one per slot.
     */
    public static final DeferredItem<Item> DRILL_BIT = ITEMS.registerItem(
        "drill_bit",
        Item::new,
        new Item.Properties().durability(2048).stacksTo(1)
    );
    /**
     * Same role as DRILL_BIT with four times the durability, 8192 uses.
     */
    public static final DeferredItem<Item> DRILL_BIT_ATM = ITEMS.registerItem(
        "drill_bit_atm",
        props -> new Item(props) {
            @Override
            public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
                tooltip.add(Component.translatable("tooltip.deepbore.drill_bit_atm"));
            }
        },
        new Item.Properties().durability(8192).stacksTo(1)
    );
    public static final DeferredItem<Item> SURVEY_CARD = ITEMS.registerItem(
        "survey_card",
        props -> new Item(props) {
            @Override
            public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
                tooltip.add(Component.translatable("tooltip.deepbore.survey_card"));
            }
        },
        new Item.Properties().stacksTo(64)
    );

    public static final DeferredItem<Item> UPGRADE_SPEED = ITEMS.registerItem(
        "upgrade_speed",
        props -> new Item(props) {
            @Override
            public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
                tooltip.add(Component.translatable("tooltip.deepbore.upgrade_speed"));
            }
        },
        new Item.Properties().stacksTo(1)
    );

    public static final DeferredItem<Item> UPGRADE_FORTUNE = ITEMS.registerItem(
        "upgrade_fortune",
        props -> new Item(props) {
            @Override
            public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
                tooltip.add(Component.translatable("tooltip.deepbore.upgrade_fortune"));
            }
        },
        new Item.Properties().stacksTo(1)
    );

    /**
     * Built from a supplier with its own properties rather than through registerItem, so the entry
     * is a BoreFilterItem with its menu and tooltip behaviour; isOreFilter matches on that class.
     */
    public static final DeferredItem<Item> ORE_FILTER = ITEMS.register(
        "ore_filter",
        () -> new BoreFilterItem(new Item.Properties().stacksTo(1))
    );

    public static final DeferredItem<Item> UPGRADE_EFFICIENCY = ITEMS.registerItem(
        "upgrade_efficiency",
        props -> new Item(props) {
            @Override
            public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
                tooltip.add(Component.translatable("tooltip.deepbore.upgrade_efficiency"));
            }
        },
        new Item.Properties().stacksTo(1)
    );

    /**
     * Guide book for the bore. Using the blueprint on the client opens its screen through
     * {@code client.ClientScreens}, looked up by reflection to keep client classes off the server.
     */
    public static final DeferredItem<Item> BORE_BLUEPRINT = ITEMS.registerItem(
        "bore_blueprint",
        props -> new Item(props) {
            @Override
            public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
                tooltip.add(Component.translatable("tooltip.deepbore.bore_blueprint"));
            }

            @Override
            public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
                ItemStack stack = player.getItemInHand(hand);
                // Checks both the logical client side and the physical client distribution before
                // the client class is looked up by name.
                if (level.isClientSide() && FMLEnvironment.dist == Dist.CLIENT) {
                    try {
                        // If the class or its public static no-argument openBlueprint method is
                        // missing, or the call throws, the exception is swallowed and the use
                        // still reports success below.
                        Class.forName("dev.melriria.deepbore.client.ClientScreens")
                            .getMethod("openBlueprint")
                            .invoke(null);
                    } catch (ReflectiveOperationException ignored) {
                    }
                }
                return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
            }
        },
        new Item.Properties().stacksTo(1)
    );

    private ModItems() {
    }

    /**
     * True only for the three upgrade items; an empty stack returns false at once.
     */
    public static boolean isUpgrade(ItemStack stack) {
        return !stack.isEmpty() && (stack.is(UPGRADE_SPEED.get()) || stack.is(UPGRADE_FORTUNE.get()) || stack.is(UPGRADE_EFFICIENCY.get()));
    }

    public static boolean isOreFilter(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof BoreFilterItem;
    }

    /**
     * Checks run from cheapest to broadest: exact item identity, then the drill_bits tag, then the
     * item's registry path.
     */
    public static boolean isDrillBit(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (stack.getItem() == DRILL_BIT.get() || stack.getItem() == DRILL_BIT_ATM.get()) {
            return true;
        }
        if (stack.is(DRILL_BITS)) {
            return true;
        }

        // The last check ignores the namespace and looks only at the path. For example,
        // othermod:iron_drill_bit passes through the _drill_bit suffix, while othermod:drill_bits
        // matches none of the five rules and returns false.
        var key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (key == null) {
            return false;
        }

        String path = key.getPath();
        return "drill_bit".equals(path)
            || "drill_bit_atm".equals(path)
            || path.endsWith("_drill_bit")
            || path.equals("drillhead")
            || path.equals("drill_head");
    }

    /**
     * Must run with the mod event bus during mod construction, before any DeferredItem here is
     * resolved.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}
