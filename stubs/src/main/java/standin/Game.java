// The host: starts the game with the mods on the class path, holds the integrated world, and acts as the player.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Game {
    private static Set<String> bootedWith;
    private static final List<String> MOD_IDS = new ArrayList<>();
    private static final List<Object> MOD_INSTANCES = new ArrayList<>();
    private static IEventBus modBus;
    private static RegistryAccess registryAccess;
    private static Game current;

    private final ServerLevel level;
    private final ServerPlayer player;

    private Game() {
        this.level = new ServerLevel(registryAccess);
        this.player = new ServerPlayer(level);
        player.setPos(0.5, 64, 0.5);
        level.players().add(player);
    }

    /** Starts the game with the mods found on the class path and the named optional mods, and a new world. */
    public static synchronized Game start(String... optionalMods) {
        Set<String> optional = new LinkedHashSet<>(List.of(optionalMods));
        if (bootedWith == null) {
            boot(optional);
        } else if (!bootedWith.equals(optional)) {
            throw new IllegalStateException("This game was started with " + bootedWith + "; a new process is needed for " + optional);
        }
        current = new Game();
        return current;
    }

    public static Game current() {
        if (current == null) throw new IllegalStateException("The game is not started");
        return current;
    }

    /** Namespaces whose assets are read: minecraft and every mod found. */
    public static List<String> namespaces() {
        List<String> all = new ArrayList<>(List.of("minecraft"));
        all.addAll(MOD_IDS);
        return all;
    }

    public static List<String> modIds() {
        return MOD_IDS;
    }

    public static IEventBus modBus() {
        return modBus;
    }

    private static void boot(Set<String> optional) {
        bootedWith = optional;
        FMLEnvironment.dist = Dist.CLIENT;
        List<ModScanner.Found> mods = ModScanner.mods();
        Set<String> loaded = new LinkedHashSet<>(List.of("minecraft", "neoforge"));
        for (ModScanner.Found mod : mods) {
            if (!MOD_IDS.contains(mod.value())) MOD_IDS.add(mod.value());
        }
        loaded.addAll(MOD_IDS);
        loaded.addAll(optional);
        ModList.get().setLoaded(loaded);
        // Vanilla content exists before any mod runs.
        touch(Blocks.class, Items.class, net.minecraft.sounds.SoundEvents.class, BlockEntityType.class,
                net.minecraft.world.item.CreativeModeTabs.class);
        modBus = BusBuilder.builder().build();
        // Common entry points first, then the client ones, as the loader does on a client.
        for (boolean clientPass : new boolean[] {false, true}) {
            for (ModScanner.Found mod : mods) {
                if (mod.clientOnly() == clientPass) MOD_INSTANCES.add(construct(mod.className()));
            }
        }
        for (Map.Entry<ResourceKey<?>, Registry<?>> e : BuiltInRegistries.REGISTRIES.entrySet()) {
            @SuppressWarnings("unchecked")
            ResourceKey<? extends Registry<?>> key = (ResourceKey<? extends Registry<?>>) e.getKey();
            modBus.post(new RegisterEvent(key, e.getValue()));
        }
        registryAccess = new RegistryAccess(dataRegistries());
        bindVanillaTags();
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterCapabilitiesEvent() {
            {
                // NeoForge's own registration for vanilla containers comes first.
                registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.CHEST, (chest, side) -> chest.getItems());
            }
        });
        modBus.post(new RegisterPayloadHandlersEvent());
        for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
            modBus.post(new BuildCreativeModeTabContentsEvent(ResourceKey.create(Registries.CREATIVE_MODE_TAB, id), tab));
        }
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent());
    }

    private static void touch(Class<?>... classes) {
        for (Class<?> c : classes) {
            try {
                Class.forName(c.getName(), true, c.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Object construct(String className) {
        try {
            Class<?> type = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
            for (Constructor<?> c : type.getConstructors()) {
                Class<?>[] params = c.getParameterTypes();
                Object[] args = new Object[params.length];
                boolean fits = true;
                for (int i = 0; i < params.length; i++) {
                    if (params[i] == IEventBus.class) args[i] = modBus;
                    else if (params[i] == Dist.class) args[i] = Dist.CLIENT;
                    else fits = false;
                }
                if (fits) return c.newInstance(args);
            }
            throw new IllegalStateException("No usable constructor on " + className);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + className, e);
        }
    }

    /** The data-driven registries: vanilla damage types and enchantments, plus every mod's damage_type files. */
    private static Map<ResourceKey<?>, Registry<?>> dataRegistries() {
        Map<ResourceKey<?>, Registry<?>> all = new LinkedHashMap<>(BuiltInRegistries.REGISTRIES);
        Registry<DamageType> damage = new Registry<>(Registries.DAMAGE_TYPE, null);
        for (String name : List.of("generic", "cactus")) {
            Registry.register(damage, ResourceLocation.withDefaultNamespace(name), new DamageType(name, 0.1F));
        }
        for (String namespace : MOD_IDS) {
            for (ResourceLocation id : listData(namespace, "damage_type")) {
                JsonObject json = readJson("data/" + id.getNamespace() + "/damage_type/" + id.getPath() + ".json");
                Registry.register(damage, id, new DamageType(json.get("message_id").getAsString(),
                        json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0F));
            }
        }
        all.put(Registries.DAMAGE_TYPE, damage);
        Registry<Enchantment> enchantments = new Registry<>(Registries.ENCHANTMENT, null);
        ResourceLocation fortune = ResourceLocation.withDefaultNamespace("fortune");
        Registry.register(enchantments, fortune, new Enchantment(fortune));
        all.put(Registries.ENCHANTMENT, enchantments);
        return all;
    }

    private static List<ResourceLocation> listData(String namespace, String folder) {
        List<ResourceLocation> ids = new ArrayList<>();
        for (java.nio.file.Path root : ModScanner.modRoots()) {
            java.nio.file.Path dir = root.resolve("data").resolve(namespace).resolve(folder);
            if (!java.nio.file.Files.isDirectory(dir)) continue;
            try (var files = java.nio.file.Files.list(dir)) {
                files.filter(f -> f.toString().endsWith(".json")).forEach(f -> ids.add(ResourceLocation.fromNamespaceAndPath(
                        namespace, f.getFileName().toString().replace(".json", ""))));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return ids;
    }

    private static JsonObject readJson(String path) {
        URL url = Thread.currentThread().getContextClassLoader().getResource(path);
        try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The vanilla and common tags a data pack would give. */
    private static void bindVanillaTags() {
        BuiltInRegistries.BLOCK.bindTag(Tags.Blocks.ORES, List.of(Blocks.COAL_ORE, Blocks.IRON_ORE, Blocks.COPPER_ORE,
                Blocks.GOLD_ORE, Blocks.REDSTONE_ORE, Blocks.LAPIS_ORE, Blocks.DIAMOND_ORE, Blocks.EMERALD_ORE,
                Blocks.NETHER_QUARTZ_ORE, Blocks.ANCIENT_DEBRIS));
        BuiltInRegistries.BLOCK.bindTag(Tags.Blocks.ORE_RATES_SPARSE, List.of(Blocks.NETHER_QUARTZ_ORE, Blocks.ANCIENT_DEBRIS));
        BuiltInRegistries.BLOCK.bindTag(Tags.Blocks.STORAGE_BLOCKS, List.of(Blocks.IRON_BLOCK));
        BuiltInRegistries.ITEM.bindTag(Tags.Items.RAW_MATERIALS, List.of(Items.RAW_COPPER, Items.RAW_IRON, Items.RAW_GOLD));
        BuiltInRegistries.ITEM.bindTag(ItemTags.SAPLINGS, List.of(Items.OAK_SAPLING, Items.SPRUCE_SAPLING, Items.BIRCH_SAPLING,
                Items.JUNGLE_SAPLING, Items.ACACIA_SAPLING, Items.DARK_OAK_SAPLING, Items.CHERRY_SAPLING, Items.MANGROVE_PROPAGULE,
                Items.AZALEA, Items.FLOWERING_AZALEA));
        BuiltInRegistries.ITEM.bindTag(ItemTags.LOGS, List.of(Items.OAK_LOG, Items.SPRUCE_LOG, Items.BIRCH_LOG, Items.JUNGLE_LOG,
                Items.ACACIA_LOG, Items.DARK_OAK_LOG, Items.CHERRY_LOG, Items.MANGROVE_LOG));
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ServerLevel level() {
        return level;
    }

    public ServerPlayer player() {
        return player;
    }

    /** The client's player; until the client side runs, payloads to the client carry none. */
    public Player clientPlayer() {
        return null;
    }

    // ---- what the game does each tick ----

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tick();
            if (player.containerMenu != null) player.containerMenu.broadcastChanges();
            Network.deliver(this);
            level.pendingUpdates.clear();
        }
    }

    public void menuOpened(ServerPlayer who, AbstractContainerMenu menu, Component title, RegistryFriendlyByteBuf data) {
    }

    public void menuClosed(ServerPlayer who) {
    }

    // ---- a player's actions ----

    public void give(ItemStack stack) {
        player.getInventory().add(stack);
    }

    public void select(int hotbarSlot) {
        player.getInventory().selected = hotbarSlot;
    }

    /** Holds the stack in the main hand (the selected slot). */
    public void hold(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    /** Faces the player the given horizontal way (a placed block facing the player points back). */
    public void face(Direction direction) {
        player.setYRot(direction.toYRot());
    }

    /** Places a block item at pos, as clicking the top of the block below would. */
    public InteractionResult place(BlockPos pos, Item blockItem) {
        hold(new ItemStack(blockItem));
        return useOn(pos, Direction.UP, new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5));
    }

    /** Right-clicks the block at pos with what is in the main hand. */
    public InteractionResult use(BlockPos pos) {
        return useOn(pos, Direction.UP, Vec3.atCenterOf(pos));
    }

    private InteractionResult useOn(BlockPos pos, Direction face, Vec3 at) {
        BlockHitResult hit = new BlockHitResult(at, face, pos, false);
        ItemStack held = player.getMainHandItem();
        BlockState state = level.getBlockState(pos);
        if (!player.isShiftKeyDown() && !state.isAir()) {
            ItemInteractionResult itemResult = state.useItemOn(held, level, player, InteractionHand.MAIN_HAND, hit);
            if (itemResult.consumesAction()) return itemResult.result();
            if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
                InteractionResult result = state.useWithoutItem(level, player, hit);
                if (result.consumesAction()) return result;
            }
        }
        if (held.isEmpty()) return InteractionResult.PASS;
        return held.getItem().useOn(new UseOnContext(level, player, InteractionHand.MAIN_HAND, held, hit));
    }

    /** Uses the item in the main hand in the air. */
    public InteractionResult useItem() {
        return player.getMainHandItem().getItem().use(level, player, InteractionHand.MAIN_HAND).getResult();
    }

    /** Breaks the block at pos as a survival player does: the block is told, removed and drops. */
    public void breakBlock(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return;
        BlockEntity be = level.getBlockEntity(pos);
        state.getBlock().playerWillDestroy(level, pos, state, player);
        List<ItemStack> drops = Block.getDrops(state, level, pos, be, player, player.getMainHandItem());
        if (level.removeBlock(pos, false) && !player.isCreative()) {
            for (ItemStack drop : drops) Block.popResource(level, pos, drop);
        }
    }

    /** Clicks a slot of the open menu (button 0 left, 1 right). */
    public void click(int slot, int button, ClickType type) {
        AbstractContainerMenu menu = player.containerMenu;
        menu.clicked(slot, button, type, player);
        menu.broadcastChanges();
    }

    /** Presses a menu button, as a screen's button does through the server. */
    public boolean clickMenuButton(int id) {
        return player.containerMenu.clickMenuButton(player, id);
    }

    public void closeMenu() {
        player.closeContainer();
    }

    /** A redstone signal at pos, as from a lever there. */
    public void signal(BlockPos pos, int strength) {
        level.setSignal(pos, strength);
    }

    /** Registered content, for the start report. */
    public static String report() {
        StringBuilder out = new StringBuilder();
        CreativeModeTab redstone = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.withDefaultNamespace("redstone_blocks"));
        for (String modId : MOD_IDS) {
            out.append("mod ").append(modId).append(": ")
                    .append(count(BuiltInRegistries.BLOCK, modId)).append(" blocks, ")
                    .append(count(BuiltInRegistries.ITEM, modId)).append(" items, ")
                    .append(count(BuiltInRegistries.BLOCK_ENTITY_TYPE, modId)).append(" block-entity types, ")
                    .append(count(BuiltInRegistries.MENU, modId)).append(" menus, ")
                    .append(count(BuiltInRegistries.SOUND_EVENT, modId)).append(" sounds, ")
                    .append(Network.TYPES.keySet().stream().filter(id -> id.getNamespace().equals(modId)).count()).append(" payloads, ")
                    .append(redstone.getDisplayItems().stream()
                            .filter(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getNamespace().equals(modId)).count())
                    .append(" Redstone-tab entries\n");
        }
        return out.toString();
    }

    private static long count(Registry<?> registry, String namespace) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(namespace)).count();
    }


}
