/*
 * Provides weighted random ore drops for the bore. The first time it is needed, it builds an
 * item-to-weight table from the vanilla seed list, the raw-materials item tag and the resolved
 * drops of every block in the ores tag. The table is cached in volatile fields, and a tags update
 * empties it so the next use rebuilds it. roll picks items in proportion to their weight,
 * rollFiltered first narrows the table using filter items, and spinHit turns an item's weight into
 * a value between 22 and 720.
 */
package dev.melriria.deepbore.util;

import dev.melriria.deepbore.DeepBoreMod;
import dev.melriria.deepbore.item.BoreFilterData;
import dev.melriria.deepbore.item.BoreFilterItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

import org.jetbrains.annotations.Nullable;

public final class OreTable {
    private record WeightedOre(Item item, int weight) {}

    /**
     * This list seeds every rebuild and is also returned whenever the built table is empty.
     */
    private static final List<WeightedOre> VANILLA_FALLBACK = List.of(
            new WeightedOre(Items.COAL, 8),
            new WeightedOre(Items.RAW_COPPER, 8),
            new WeightedOre(Items.RAW_IRON, 8),
            new WeightedOre(Items.RAW_GOLD, 4),
            new WeightedOre(Items.REDSTONE, 4),
            new WeightedOre(Items.LAPIS_LAZULI, 4),
            new WeightedOre(Items.DIAMOND, 2),
            new WeightedOre(Items.EMERALD, 2),
            new WeightedOre(Items.QUARTZ, 4),
            new WeightedOre(Items.ANCIENT_DEBRIS, 1));

    /**
     * An empty table means "not built yet". The table and weights are swapped as whole immutable
     * collections, so readers never see a half-built table.
     */
    private static volatile List<WeightedOre> table = List.of();
    private static volatile Map<Item, Integer> weights = Map.of();

    private OreTable() {}

    /**
     * Clearing both fields makes the next table() call rebuild from the updated tags.
     */
    public static void onTagsUpdated(TagsUpdatedEvent event) {
        table = List.of();
        weights = Map.of();
    }

    @Nullable
    public static ItemStack roll(Level level, RandomSource random) {
        List<WeightedOre> list = table(level);
        if (list.isEmpty()) {
            return null;
        }
        int total = 0;
        for (WeightedOre ore : list) {
            total += ore.weight();
        }
        // This picks a value in [0, total) and returns the first ore whose running weight sum
        // exceeds it. For example, with weights 8, 8 and 4, a roll of 17 passes 8 and 16 and stops
        // at 20, so the third ore is returned.
        int roll = random.nextInt(Math.max(1, total));
        int cumulative = 0;
        for (WeightedOre ore : list) {
            cumulative += ore.weight();
            if (roll < cumulative) {
                return new ItemStack(ore.item());
            }
        }
        // The loop falls through only when the weights sum to zero, because nextInt(1) gives 0 and
        // no cumulative value exceeds 0, so the last item is returned.
        return new ItemStack(list.getLast().item());
    }

    public static ItemStack rollFiltered(Level level, RandomSource random, List<ItemStack> filters) {
        Set<Item> allow = new HashSet<>();
        Set<Item> deny = new HashSet<>();
        boolean hasWhitelist = false;
        for (ItemStack filter : filters) {
            if (filter.isEmpty()) {
                continue;
            }
            // A filter item contributes its stored list to deny or allow depending on its
            // blacklist flag, while any other non-empty stack whitelists its own item.
            if (filter.getItem() instanceof BoreFilterItem) {
                BoreFilterData data = BoreFilterItem.getData(filter);
                if (data.isEmpty()) {
                    continue;
                }
                List<Item> listed = new ArrayList<>();
                for (ItemStack entry : data.asStacks()) {
                    listed.add(entry.getItem());
                }
                if (data.blacklist()) {
                    deny.addAll(listed);
                } else {
                    hasWhitelist = true;
                    allow.addAll(listed);
                }
            } else {
                hasWhitelist = true;
                allow.add(filter.getItem());
            }
        }

        List<WeightedOre> filtered = new ArrayList<>();
        for (WeightedOre ore : table(level)) {
            // Deny wins over allow, and once any whitelist entry exists, only allowed items
            // remain.
            if (deny.contains(ore.item())) {
                continue;
            }
            if (hasWhitelist && !allow.contains(ore.item())) {
                continue;
            }
            filtered.add(ore);
        }

        if (filtered.isEmpty()) {
            // When active filters leave nothing, no item is produced instead of an unfiltered
            // roll.
            if (hasWhitelist || !deny.isEmpty()) {
                return ItemStack.EMPTY;
            }

            ItemStack rolled = roll(level, random);
            return rolled == null ? ItemStack.EMPTY : rolled;
        }

        int total = 0;
        for (WeightedOre ore : filtered) {
            total += ore.weight();
        }
        int roll = random.nextInt(Math.max(1, total));
        int cumulative = 0;
        for (WeightedOre ore : filtered) {
            cumulative += ore.weight();
            if (roll < cumulative) {
                return new ItemStack(ore.item());
            }
        }
        return new ItemStack(filtered.getLast().item());
    }

    public static int spinHit(Item item) {
        // An item with no weight entry uses 4, giving 720 / 4 = 180. Weight 1 gives the maximum of
        // 720, weight 8 gives 90, and any weight above 32 is raised to the minimum of 22.
        int weight = weights().getOrDefault(item, 4);
        return Math.max(22, Math.min(720, 720 / Math.max(1, weight)));
    }

    private static List<WeightedOre> table(Level level) {
        // The volatile field is read once into a local variable, so a concurrent clear cannot
        // change the list in the middle of this call.
        List<WeightedOre> current = table;
        if (current.isEmpty()) {
            rebuild(level);
            current = table;
        }
        return current.isEmpty() ? VANILLA_FALLBACK : current;
    }

    private static Map<Item, Integer> weights() {
        return weights;
    }

    /**
     * Synchronized with a second emptiness check, so threads that both see an empty table trigger
     * only one build.
     */
    private static synchronized void rebuild(Level level) {
        if (!table.isEmpty()) {
            return;
        }
        Map<Item, Integer> found = new LinkedHashMap<>();
        for (WeightedOre vanilla : VANILLA_FALLBACK) {
            found.put(vanilla.item(), vanilla.weight());
        }

        for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(Tags.Items.RAW_MATERIALS)) {
            addItem(found, holder.value(), null);
        }

        for (Holder<Block> holder : BuiltInRegistries.BLOCK.getTagOrEmpty(Tags.Blocks.ORES)) {
            Block block = holder.value();
            Item drop = resolveOreDrop(block);
            addItem(found, drop, block);
        }

        // Vanilla seeds were added with put and bypassed addItem, so this pass applies the null,
        // air and skipItem checks to them as well.
        found.entrySet().removeIf(e -> e.getKey() == null || e.getKey() == Items.AIR || skipItem(e.getKey()));

        List<WeightedOre> built = new ArrayList<>(found.size());
        for (Map.Entry<Item, Integer> e : found.entrySet()) {
            built.add(new WeightedOre(e.getKey(), e.getValue()));
        }
        if (built.isEmpty()) {
            built.addAll(VANILLA_FALLBACK);
        }
        table = List.copyOf(built);
        // Weights are copied from the same map as the table, so spinHit and roll agree on each
        // item's weight.
        weights = Map.copyOf(found);
        DeepBoreMod.LOGGER.info("Deep Bore ore table: {} items", built.size());
    }

    private static void addItem(Map<Item, Integer> found, Item item, @Nullable Block oreBlock) {
        if (item == null || item == Items.AIR || skipItem(item)) {
            return;
        }
        int weight = weightFor(item, oreBlock);
        // When the same item is found more than once, the smaller weight is kept. For example,
        // coal seeded at 8 drops to 2 if it is found again from a sparse ore.
        found.merge(item, weight, Math::min);
    }

    private static boolean skipItem(Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        if (id == null) {
            return true;
        }
        String path = id.getPath();
        // The path checks reject storage-block names by pattern, and the tag check below also
        // catches block items whose names do not match.
        if (path.contains("storage") || path.endsWith("_block") || path.contains("raw_block")) {
            return true;
        }
        if (item instanceof BlockItem blockItem) {
            var block = blockItem.getBlock();
            return block.defaultBlockState().is(Tags.Blocks.STORAGE_BLOCKS);
        }
        return false;
    }

    private static Item resolveOreDrop(Block block) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        String path = id.getPath();
        // The material name is guessed from the ore's id. For example, "deepslate_iron_ore"
        // becomes "iron", so "raw_iron" is tried first in the ore's own namespace.
        String material = stripOreName(path);

        String[] tries = {
                "raw_" + material,
                material,
                material + "_gem",
                material + "_crystal",
                "raw_" + material + "ite",
        };
        for (String tryPath : tries) {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), tryPath));
            // An unknown id gives AIR, and the ore's own block item is skipped so an ore never
            // drops itself at this step.
            if (item != Items.AIR && item != block.asItem()) {
                return item;
            }
        }

        // If no guessed id exists, raw materials from any namespace are searched by name before
        // falling back to the block's own item.
        for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(Tags.Items.RAW_MATERIALS)) {
            Item item = holder.value();
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
            if (itemId.getPath().equals("raw_" + material) || itemId.getPath().equals(material)) {
                return item;
            }
        }

        return block.asItem();
    }

    private static String stripOreName(String path) {
        // replace removes every occurrence anywhere in the path, in this order. For example,
        // "nether_gold_ore" loses "nether_" and then "_ore", leaving "gold".
        return path.replace("deepslate_", "")
                .replace("nether_", "")
                .replace("end_", "")
                .replace("_ore", "")
                .replace("ore_", "")
                .replace("_cluster", "");
    }

    private static int weightFor(Item item, @Nullable Block oreBlock) {
        // The ore-rate tags on the source block take priority, and only drops resolved from ore
        // blocks have a block to check.
        if (oreBlock != null) {
            if (oreBlock.defaultBlockState().is(Tags.Blocks.ORE_RATES_SPARSE)) {
                return 2;
            }
            if (oreBlock.defaultBlockState().is(Tags.Blocks.ORE_RATES_DENSE)) {
                return 8;
            }
        }

        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        // The namespace is included in the key, so a keyword in either the mod id or the item path
        // matches.
        String key = (id.getNamespace() + "_" + id.getPath()).toLowerCase();

        // Tiers are tested from rarest to most common, and the first tier with a substring match
        // sets the weight. For example, "minecraft_diamond" stops at the weight-2 tier.
        if (containsAny(key, "unobtainium", "vibranium", "allthemodium", "ancient_debris",
                "netherite", "infinity", "awakened", "creative")) {
            return 1;
        }
        if (containsAny(key, "diamond", "emerald", "uranium", "uraninite", "uranite",
                "platinum", "iridium", "tungsten", "titanium", "ruby", "sapphire")) {
            return 2;
        }
        if (containsAny(key, "gold", "silver", "nickel", "osmium", "redstone", "lapis",
                "quartz", "lead", "zinc", "aluminum", "aluminium", "tin", "sulfur", "fluorite")) {
            return 4;
        }
        if (containsAny(key, "coal", "copper", "iron", "salt")) {
            return 8;
        }
        return 4;
    }

    private static boolean containsAny(String haystack, String... needles) {
        for (String needle : needles) {
            if (haystack.contains(needle)) {
                return true;
            }
        }
        return false;
    }
}
