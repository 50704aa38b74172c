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
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.inventory.Slot;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import org.lwjgl.glfw.GLFW;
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

/**
 * Boots the mods once per process by firing the loader's registration, setup and client events on
 * one mod bus, then builds a new server level and player with a client copy for each start. Each
 * tick advances the server, copies changed blocks, block entities, inventory and menu contents to
 * the client through the stream codecs, delivers payloads and renders one frame. The other methods
 * act as the player in the world and at the open screen.
 */
public final class Game {
    private static Set<String> bootedWith;
    private static final List<String> MOD_IDS = new ArrayList<>();
    private static final List<Object> MOD_INSTANCES = new ArrayList<>();
    private static IEventBus modBus;
    private static RegistryAccess registryAccess;
    private static Game current;

    private final ServerLevel level;
    private final ServerPlayer player;
    private final ClientLevel clientLevel;
    private final LocalPlayer localPlayer;
    private final Minecraft minecraft = Minecraft.getInstance();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<BlockEntity>> renderers = new HashMap<>();
    private GuiGraphics lastFrame = new GuiGraphics();
    private int mouseX;
    private int mouseY;

    @SuppressWarnings("unchecked")
    private Game() {
        this.level = new ServerLevel(registryAccess);
        this.player = new ServerPlayer(level);
        player.setPos(0.5, 64, 0.5);
        level.players().add(player);
        this.clientLevel = new ClientLevel(registryAccess);
        this.localPlayer = new LocalPlayer(clientLevel);
        clientLevel.players().add(localPlayer);
        minecraft.level = clientLevel;
        minecraft.player = localPlayer;
        minecraft.screen = null;
        BlockEntityRendererProvider.Context context = new BlockEntityRendererProvider.Context();
        minecraft.blockEntityRenderers.forEach((type, provider) ->
                renderers.put(type, (BlockEntityRenderer<BlockEntity>) provider.create(context)));
        syncClient();
    }

    /** Starts the game with the mods found on the class path and the named optional mods, and a new world. */
    public static synchronized Game start(String... optionalMods) {
        Set<String> optional = new LinkedHashSet<>(List.of(optionalMods));
        if (bootedWith == null) {
            boot(optional);
        } else if (!bootedWith.equals(optional)) {
            throw new IllegalStateException("This game was started with " + bootedWith + "; a new process is needed for " + optional);
        }
        Jei.stop();
        current = new Game();
        Jei.start();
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
        if (ModList.get().isLoaded("ae2")) Ae2.load();
        if (ModList.get().isLoaded("framedblocks")) Framed.load();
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
        startClient();
        for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
            modBus.post(new BuildCreativeModeTabContentsEvent(ResourceKey.create(Registries.CREATIVE_MODE_TAB, id), tab));
        }
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent());
    }

    /** The client's registration events, as the game's client start fires them. */
    private static void startClient() {
        Minecraft mc = Minecraft.getInstance();
        mc.menuScreens.putAll(modBus.post(new RegisterMenuScreensEvent()).screens);
        mc.blockEntityRenderers.putAll(modBus.post(new EntityRenderersEvent.RegisterRenderers()).blockEntityRenderers);
        modBus.post(new ModelEvent.RegisterAdditional()).models.forEach(mc.getModelManager()::bake);
        mc.blockColors.putAll(modBus.post(new RegisterColorHandlersEvent.Block()).colors);
        mc.itemColors.putAll(modBus.post(new RegisterColorHandlersEvent.Item()).colors);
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
        // Only two vanilla damage types exist here, each with 0.1 exhaustion, while the game loads
        // every vanilla damage type from its data pack. Mod damage_type files are read for
        // message_id and exhaustion only.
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
        // Fortune is the only vanilla enchantment registered here, whereas the game loads every
        // vanilla enchantment from data.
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
        // These ore tags list only the stone-variant ores, while the common ores tag in the game
        // also holds the deepslate variants and the other ores its sub-tags name.
        BuiltInRegistries.BLOCK.bindTag(Tags.Blocks.ORES, List.of(Blocks.COAL_ORE, Blocks.IRON_ORE, Blocks.COPPER_ORE,
                Blocks.GOLD_ORE, Blocks.REDSTONE_ORE, Blocks.LAPIS_ORE, Blocks.DIAMOND_ORE, Blocks.EMERALD_ORE,
                Blocks.NETHER_QUARTZ_ORE, Blocks.ANCIENT_DEBRIS));
        BuiltInRegistries.BLOCK.bindTag(Tags.Blocks.ORE_RATES_SPARSE, List.of(Blocks.NETHER_QUARTZ_ORE, Blocks.ANCIENT_DEBRIS));
        // The storage_blocks tag holds only the iron block here, while the game's common tag holds
        // many other storage blocks.
        BuiltInRegistries.BLOCK.bindTag(Tags.Blocks.STORAGE_BLOCKS, List.of(Blocks.IRON_BLOCK));
        BuiltInRegistries.ITEM.bindTag(Tags.Items.RAW_MATERIALS, List.of(Items.RAW_COPPER, Items.RAW_IRON, Items.RAW_GOLD));
        BuiltInRegistries.ITEM.bindTag(ItemTags.SAPLINGS, List.of(Items.OAK_SAPLING, Items.SPRUCE_SAPLING, Items.BIRCH_SAPLING,
                Items.JUNGLE_SAPLING, Items.ACACIA_SAPLING, Items.DARK_OAK_SAPLING, Items.CHERRY_SAPLING, Items.MANGROVE_PROPAGULE,
                Items.AZALEA, Items.FLOWERING_AZALEA));
        // The logs tag holds only the eight plain overworld logs, while the game's tag also
        // includes wood blocks, stripped variants and the nether stems.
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

    public LocalPlayer clientPlayer() {
        return localPlayer;
    }

    public ClientLevel clientLevel() {
        return clientLevel;
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    /** What the last frame's screen drew. */
    public GuiGraphics lastFrame() {
        return lastFrame;
    }

    // ---- what the game does each tick ----

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tick();
            if (player.containerMenu != null) player.containerMenu.broadcastChanges();
            syncClient();
            Network.deliver(this);
            clientLevel.tick();
            if (minecraft.screen != null) minecraft.screen.tick();
            renderFrame();
        }
    }

    /** Sends changed blocks and block entities to the client copy, and mirrors the player. */
    private void syncClient() {
        for (BlockPos pos : new ArrayList<>(level.pendingUpdates)) {
            clientLevel.setBlock(pos, level.getBlockState(pos), 0);
            BlockEntity server = level.getBlockEntity(pos);
            BlockEntity client = clientLevel.getBlockEntity(pos);
            if (server == null || client == null) continue;
            ClientboundBlockEntityDataPacket packet = server.getUpdatePacket();
            if (packet != null && syncedOnce.contains(client)) {
                client.onDataPacket(null, packet, registryAccess);
            } else {
                client.handleUpdateTag(server.getUpdateTag(registryAccess), registryAccess);
                syncedOnce.add(client);
            }
        }
        level.pendingUpdates.clear();
        localPlayer.setPos(player.getX(), player.getY(), player.getZ());
        localPlayer.setYRot(player.getYRot());
        localPlayer.setShiftKeyDown(player.isShiftKeyDown());
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            localPlayer.getInventory().setItem(i, sent(player.getInventory().getItem(i)));
        }
        localPlayer.getInventory().selected = player.getInventory().selected;
        localPlayer.setXRot(player.getXRot());
        for (Entity e : level.getAllEntities()) {
            if (e instanceof AbstractContraptionEntity contraption && clientLevel.getEntity(e.getId()) == null) {
                Create.mirror(contraption, clientLevel);
            }
        }
    }

    private final Set<BlockEntity> syncedOnce = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** One frame: block-entity renderers, the level-render event, then the open screen. */
    public void renderFrame() {
        minecraft.renderBuffers().newFrame();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        for (BlockEntity be : clientLevel.blockEntities()) {
            BlockEntityRenderer<BlockEntity> renderer = renderers.get(be.getType());
            if (renderer == null) continue;
            double reach = renderer.getViewDistance();
            if (be.getBlockPos().distToCenterSqr(localPlayer.getX(), localPlayer.getY(), localPlayer.getZ()) > reach * reach) continue;
            PoseStack pose = new PoseStack();
            pose.translate(be.getBlockPos().getX() - localPlayer.getX(), be.getBlockPos().getY() - localPlayer.getY(),
                    be.getBlockPos().getZ() - localPlayer.getZ());
            // Every block entity is rendered at full brightness with no overlay and a partial tick
            // of 0, while the game passes the light level at the block.
            renderer.render(be, 0F, pose, buffers, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        }
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, new PoseStack(),
                new Camera(localPlayer.getEyePosition()), 0F));
        buffers.endBatch();
        lastFrame = new GuiGraphics();
        if (minecraft.screen != null) minecraft.screen.render(lastFrame, mouseX, mouseY, 0F);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void menuOpened(ServerPlayer who, AbstractContainerMenu menu, Component title, RegistryFriendlyByteBuf data) {
        syncClient();
        RegistryFriendlyByteBuf copy = new RegistryFriendlyByteBuf(data.unwrap().copy(), registryAccess);
        AbstractContainerMenu clientMenu = menu.getType().create(menu.containerId, localPlayer.getInventory(), copy);
        localPlayer.containerMenu = clientMenu;
        menu.setSynchronizer(new ContainerSynchronizer() {
            public void sendInitialData(AbstractContainerMenu m, NonNullList<ItemStack> items, ItemStack carried, int[] values) {
                List<ItemStack> copies = new ArrayList<>();
                for (ItemStack s : items) copies.add(sent(s));
                clientMenu.initializeContents(copies, sent(carried));
                for (int i = 0; i < values.length; i++) clientMenu.setData(i, values[i]);
            }

            public void sendSlotChange(AbstractContainerMenu m, int slot, ItemStack stack) {
                clientMenu.setItem(slot, sent(stack));
            }

            public void sendCarriedChange(AbstractContainerMenu m, ItemStack stack) {
                clientMenu.setCarried(sent(stack));
            }

            public void sendDataChange(AbstractContainerMenu m, int id, int value) {
                clientMenu.setData(id, value);
            }
        });
        MenuScreens.ScreenConstructor constructor = minecraft.menuScreens.get(menu.getType());
        if (constructor != null) minecraft.setScreen((Screen) constructor.create(clientMenu, localPlayer.getInventory(), title));
    }

    /** A stack as the client receives it: written and read through the stack's stream codec. */
    private ItemStack sent(ItemStack stack) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(io.netty.buffer.Unpooled.buffer(), registryAccess);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, stack);
        return ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
    }

    /** The server closed the player's menu: the client drops its copy and screen. */
    public void menuClosed(ServerPlayer who) {
        localPlayer.containerMenu = null;
        if (minecraft.screen instanceof AbstractContainerScreen<?>) minecraft.setScreen(null);
    }

    /** The client closed its menu: the server closes the player's menu. */
    public void clientClosedMenu() {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu != null) {
            menu.removed(player);
            player.containerMenu = null;
        }
    }

    public void serverClick(int containerId, int slotId, int button, ClickType type) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null || menu.containerId != containerId) return;
        menu.clicked(slotId, button, type, player);
        menu.broadcastChanges();
    }

    public void serverButton(int containerId, int buttonId) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null || menu.containerId != containerId) return;
        if (menu.clickMenuButton(player, buttonId)) menu.broadcastChanges();
    }

    // ---- the player at the keyboard and mouse, on the open screen ----

    public void moveMouse(int x, int y) {
        this.mouseX = x;
        this.mouseY = y;
    }

    public void pressKey(int key) {
        minecraft.getWindow().setKeyDown(key, true);
        if (minecraft.screen != null) minecraft.screen.keyPressed(key, 0, 0);
    }

    public void releaseKey(int key) {
        minecraft.getWindow().setKeyDown(key, false);
        if (minecraft.screen != null) minecraft.screen.keyReleased(key, 0, 0);
    }

    public boolean clickScreen(int x, int y, int button) {
        moveMouse(x, y);
        return minecraft.screen != null && minecraft.screen.mouseClicked(x, y, button);
    }

    public boolean scroll(int x, int y, double amount) {
        return minecraft.screen != null && minecraft.screen.mouseScrolled(x, y, 0, amount);
    }

    /** Clicks the screen button whose label reads text. */
    public boolean clickButton(String text) {
        for (Button b : minecraft.screen.buttons()) {
            if (b.getMessage().getString().equals(text)) {
                return clickScreen(b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2, 0);
            }
        }
        throw new IllegalArgumentException("No button '" + text + "' on " + minecraft.screen);
    }

    /** Clicks a slot of the open container screen: button 0 left, 1 right; shift held or not. */
    public void clickSlot(int slotIndex, int button, boolean shift) {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) minecraft.screen;
        Slot slot = screen.getMenu().getSlot(slotIndex);
        minecraft.getWindow().setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, shift);
        clickScreen(screen.getGuiLeft() + slot.x + 8, screen.getGuiTop() + slot.y + 8, button);
        minecraft.getWindow().setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, false);
    }

    /** Closes the open screen as Escape does. */
    public void closeScreen() {
        pressKey(GLFW.GLFW_KEY_ESCAPE);
        releaseKey(GLFW.GLFW_KEY_ESCAPE);
    }

    // ---- a player's actions ----

    /** Another player joins the level at (x, y, z); its client is not played here. */
    public ServerPlayer addPlayer(double x, double y, double z) {
        ServerPlayer other = new ServerPlayer(level);
        other.setPos(x, y, z);
        level.players().add(other);
        return other;
    }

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
        // Sneaking always skips the block's own interaction here. The game skips it only when
        // sneaking and holding an item in either hand, so a sneaking player with empty hands still
        // uses the block there. Unlike the game, the item's onItemUseFirst hook is not called
        // before the block.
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

    /**
     * Presses the use key aimed along the player's view: the client's key event goes first, and
     * when a listener cancels it the vanilla use does not happen. Returns whether it was cancelled.
     */
    public boolean pressUseKey() {
        syncClient();
        return NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(true, InteractionHand.MAIN_HAND)).isCanceled();
    }

    /** Uses the item in the main hand in the air: first on the client, then on the server. */
    public InteractionResult useItem() {
        return useItem(InteractionHand.MAIN_HAND);
    }

    /** Uses the item in the given hand in the air: first on the client, then on the server. */
    public InteractionResult useItem(InteractionHand hand) {
        syncClient();
        // The client-side use runs first and its result is dropped. Only the server-side result is
        // returned.
        localPlayer.getItemInHand(hand).getItem().use(clientLevel, localPlayer, hand);
        return player.getItemInHand(hand).getItem().use(level, player, hand).getResult();
    }

    /** Breaks the block at pos as a survival player does: the block is told, removed and drops. */
    public void breakBlock(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return;
        BlockEntity be = level.getBlockEntity(pos);
        // The player's tool is not checked for harvesting, so drops fall whenever a survival
        // player removes the block. The game drops only when the tool is correct for the block,
        // and it also gives experience, stats and exhaustion, none of which happen here.
        state.getBlock().playerWillDestroy(level, pos, state, player);
        List<ItemStack> drops = Block.getDrops(state, level, pos, be, player, player.getMainHandItem());
        if (level.removeBlock(pos, false) && !player.isCreative()) {
            for (ItemStack drop : drops) Block.popResource(level, pos, drop);
        }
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
        Minecraft mc = Minecraft.getInstance();
        out.append("client: ").append(mc.menuScreens.size()).append(" menu screens, ")
                .append(mc.blockEntityRenderers.size()).append(" block-entity renderers, ")
                .append(mc.getModelManager().bakedCount()).append(" standalone models, ")
                .append(mc.blockColors.size() + mc.itemColors.size()).append(" colour handlers\n");
        return out.toString();
    }

    private static long count(Registry<?> registry, String namespace) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(namespace)).count();
    }


}
