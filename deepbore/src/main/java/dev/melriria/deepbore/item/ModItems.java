/*
 * Declares the mod's items on one DeferredRegister under the deepbore namespace and provides the
 * stack tests the menus use to sort items. The DeferredItem fields hold real items only after
 * register(bus) has attached ITEMS to the mod event bus and registration has run, so isUpgrade,
 * isArborAxe and isDrillBit, which call get() on them, must not run earlier. Most entries are
 * plain Item subclasses that add one translated tooltip line. The two blueprints also open a
 * client screen when used, and the ore filter is a BoreFilterItem.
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
    private ModItems() {}

    /**
     * Each item below is added to this register as its static field initializes; nothing reaches
     * the game registry until register(bus) runs.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("deepbore");

    // ===== Drill bits =====

    /** Drill bit — 2048 uses. */
    public static final DeferredItem<Item> DRILL_BIT = ITEMS.registerItem(
            "drill_bit",
            Item::new,
            new Item.Properties().durability(2048).stacksTo(1));

    /** Drill bit (ATM) — 8192 uses. */
    public static final DeferredItem<Item> DRILL_BIT_ATM = ITEMS.registerItem(
            "drill_bit_atm",
            p -> new Item(p) {
                @Override
                public void appendHoverText(ItemStack stack, TooltipContext ctx,
                                            List<Component> tooltip, TooltipFlag flag) {
                    // The line is the same for every stack and ignores the context and flag.
                    tooltip.add(Component.translatable("tooltip.deepbore.drill_bit_atm"));
                }
            },
            new Item.Properties().durability(8192).stacksTo(1));

    // ===== Survey card =====

    public static final DeferredItem<Item> SURVEY_CARD = ITEMS.registerItem("survey_card",
            p -> new Item(p) {
                @Override
                public void appendHoverText(ItemStack s, TooltipContext c, List<Component> t, TooltipFlag f) {
                    t.add(Component.translatable("tooltip.deepbore.survey_card"));
                }
            },
            new Item.Properties().stacksTo(64));

    // ===== Upgrades =====

    public static final DeferredItem<Item> UPGRADE_SPEED = ITEMS.registerItem("upgrade_speed",
            p -> new Item(p) {
                @Override public void appendHoverText(ItemStack s, TooltipContext c, List<Component> t, TooltipFlag f) {
                    t.add(Component.translatable("tooltip.deepbore.upgrade_speed"));
                }
            },
            new Item.Properties().stacksTo(1));

    public static final DeferredItem<Item> UPGRADE_FORTUNE = ITEMS.registerItem("upgrade_fortune",
            p -> new Item(p) {
                @Override public void appendHoverText(ItemStack s, TooltipContext c, List<Component> t, TooltipFlag f) {
                    t.add(Component.translatable("tooltip.deepbore.upgrade_fortune"));
                }
            },
            new Item.Properties().stacksTo(1));

    /**
     * Unlike the other entries, this one passes a supplier that builds its own Properties. The
     * field is typed as plain Item, so isOreFilter tests with instanceof BoreFilterItem rather
     * than by identity.
     */
    public static final DeferredItem<Item> ORE_FILTER = ITEMS.register("ore_filter",
            () -> new BoreFilterItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> UPGRADE_EFFICIENCY = ITEMS.registerItem("upgrade_efficiency",
            p -> new Item(p) {
                @Override public void appendHoverText(ItemStack s, TooltipContext c, List<Component> t, TooltipFlag f) {
                    t.add(Component.translatable("tooltip.deepbore.upgrade_efficiency"));
                }
            },
            new Item.Properties().stacksTo(1));

    /**
     * True only for the three upgrade items; the ore filter is not counted as an upgrade.
     */
    public static boolean isUpgrade(ItemStack stack) {
        // An empty stack returns here, before any get() call.
        if (stack.isEmpty()) return false;
        return stack.is(UPGRADE_SPEED.get())
                || stack.is(UPGRADE_FORTUNE.get())
                || stack.is(UPGRADE_EFFICIENCY.get());
    }

    /** True for an ore filter item. */
    public static boolean isOreFilter(ItemStack stack) {
        // The instanceof test matches BoreFilterItem and any subclass of it, not only the
        // registered ORE_FILTER instance.
        return !stack.isEmpty() && stack.getItem() instanceof BoreFilterItem;
    }

    // ===== Arbor Forge: tree tools =====
    // Besides the two arbor axes, anything in the deepbore:arbor_axes item tag counts as a tree tool.
    public static final TagKey<Item> ARBOR_AXES = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("deepbore", "arbor_axes"));

    /**
     * Accepts the two own axes by identity, or any item in the deepbore:arbor_axes tag.
     * ArborControllerMenu uses it to route shift-clicked axes into machine slot 0.
     */
    public static boolean isArborAxe(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // ARBOR_AXE and ARBOR_AXE_ATM are declared further down; that works because this method
        // only runs after class initialization has set them.
        return stack.is(ARBOR_AXE.get()) || stack.is(ARBOR_AXE_ATM.get()) || stack.is(ARBOR_AXES);
    }

    /** Arbor Axe — the standard tree tool, 512 uses. */
    public static final DeferredItem<Item> ARBOR_AXE = ITEMS.registerItem("arbor_axe",
            p -> new Item(p) {
                @Override public void appendHoverText(ItemStack s, TooltipContext c, List<Component> t, TooltipFlag f) {
                    t.add(Component.translatable("tooltip.deepbore.arbor_axe"));
                }
            },
            new Item.Properties().durability(512).stacksTo(1));

    /** ATM Arbor Axe — 2048 uses. */
    public static final DeferredItem<Item> ARBOR_AXE_ATM = ITEMS.registerItem("arbor_axe_atm",
            p -> new Item(p) {
                @Override public void appendHoverText(ItemStack s, TooltipContext c, List<Component> t, TooltipFlag f) {
                    t.add(Component.translatable("tooltip.deepbore.arbor_axe_atm"));
                }
            },
            new Item.Properties().durability(2048).stacksTo(1));

    // ===== Blueprints =====
    // Using a blueprint opens its screen on the client; ClientScreens is looked up reflectively so this
    // class stays loadable on a dedicated server.
    public static final DeferredItem<Item> ARBOR_BLUEPRINT = ITEMS.registerItem("arbor_blueprint",
            p -> new Item(p) {
                @Override public void appendHoverText(ItemStack s, TooltipContext c, List<Component> t, TooltipFlag f) {
                    t.add(Component.translatable("tooltip.deepbore.arbor_blueprint"));
                }
                @Override
                public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
                    ItemStack held = player.getItemInHand(hand);
                    // Only the logical client on the physical client tries to open a screen; the
                    // server does nothing and just returns the sided result.
                    if (level.isClientSide() && FMLEnvironment.dist == Dist.CLIENT) {
                        try {
                            // Looks up a public static no-argument method by name and invokes it
                            // with a null receiver. Any ReflectiveOperationException is swallowed,
                            // including one that wraps an exception thrown by the screen code, so
                            // a failed lookup leaves the use with no visible effect.
                            Class.forName("dev.melriria.deepbore.client.ClientScreens")
                                    .getMethod("openArborBlueprint").invoke(null);
                        } catch (ReflectiveOperationException ignored) {}
                    }
                    // sidedSuccess gives SUCCESS on the client and CONSUME on the server. The held
                    // stack is returned unchanged, so the blueprint is not used up.
                    return InteractionResultHolder.sidedSuccess(held, level.isClientSide());
                }
            },
            new Item.Properties().stacksTo(1));

    /** Bore blueprint — opens the blueprint screen on use (mirrors ARBOR_BLUEPRINT). */
    public static final DeferredItem<Item> BORE_BLUEPRINT = ITEMS.registerItem("bore_blueprint",
            p -> new Item(p) {
                @Override public void appendHoverText(ItemStack s, TooltipContext c, List<Component> t, TooltipFlag f) {
                    t.add(Component.translatable("tooltip.deepbore.bore_blueprint"));
                }
                @Override
                public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
                    ItemStack held = player.getItemInHand(hand);
                    if (level.isClientSide() && FMLEnvironment.dist == Dist.CLIENT) {
                        try {
                            // Same pattern as the arbor blueprint, but it invokes openBlueprint.
                            Class.forName("dev.melriria.deepbore.client.ClientScreens")
                                    .getMethod("openBlueprint").invoke(null);
                        } catch (ReflectiveOperationException ignored) {}
                    }
                    return InteractionResultHolder.sidedSuccess(held, level.isClientSide());
                }
            },
            new Item.Properties().stacksTo(1));

    /** True for any drill bit: the two own bits (identity), anything tagged deepbore:drill_bits, or an
     *  item whose registry path names a drill bit or drill head. */
    public static boolean isDrillBit(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // The two own bits match here by identity, before the tag and path tests.
        if (stack.getItem() == DRILL_BIT.get() || stack.getItem() == DRILL_BIT_ATM.get()) return true;
        // DRILL_BITS is declared after this method but is set during class initialization, so it
        // is ready by the time any stack is tested.
        if (stack.is(DRILL_BITS)) return true;
        // Fallback for untagged items from any namespace, testing only the registry path. For
        // example, othermod:diamond_drill_bit passes because it ends with _drill_bit, and
        // othermod:drillhead passes by equality, while othermod:drill_bits fails every test.
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // A missing key makes the stack fail instead of reaching getPath.
        if (key == null) return false;
        String p = key.getPath();
        return "drill_bit".equals(p) || "drill_bit_atm".equals(p) || p.endsWith("_drill_bit")
                || p.equals("drillhead") || p.equals("drill_head");
    }

    /** Item tag for additional drill bits. */
    public static final TagKey<Item> DRILL_BITS = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("deepbore", "drill_bits"));

    /**
     * Must be called with the mod event bus while the mod is constructed, so the entries are
     * registered before any DeferredItem.get().
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}
