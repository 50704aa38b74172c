/*
 * Runs the common and server side of camo refilling for framed blocks carried by Create
 * contraptions. register() queues a setup task that gives every framed block without a moving
 * interaction a shared CamoMovingInteraction. It also subscribes this class for entity ticks and,
 * on the client only, reflectively binds FramedContraptionClient. Requests reach applyCamo in two
 * ways: through Create calling handlePlayerInteraction, or through fillFromPacket. applyCamo
 * builds a camo from the held item, writes it into the NBT of the target blocks, uses up items,
 * and sends the changed NBT to tracking clients, which apply it.
 */
package dev.melriria.deepbore.compat.create;

import com.simibubi.create.api.behaviour.interaction.MovingInteractionBehaviour;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;

import dev.melriria.deepbore.DeepBoreMod;
import dev.melriria.deepbore.network.ModNetworking;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import xfacthd.framedblocks.api.block.IFramedBlock;
import xfacthd.framedblocks.api.camo.CamoContainer;
import xfacthd.framedblocks.api.camo.CamoContainerFactory;
import xfacthd.framedblocks.api.camo.CamoContainerHelper;
import xfacthd.framedblocks.api.camo.empty.EmptyCamoContainer;

public final class FramedContraptionCompat {

    /**
     * A single stateless instance, shared by the registry and every contraption's interactor map.
     */
    private static final CamoMovingInteraction INTERACTION = new CamoMovingInteraction();

    private FramedContraptionCompat() {}

    public static void register(IEventBus modBus) {
        modBus.addListener(EventPriority.LOW, FramedContraptionCompat::onCommonSetup);
        NeoForge.EVENT_BUS.register(FramedContraptionCompat.class);
        if (FMLEnvironment.dist == Dist.CLIENT) {
            try {
                // Looked up by name so this common class holds no direct reference to the client
                // class and its client-only types, such as Minecraft and LocalPlayer.
                Class.forName("dev.melriria.deepbore.compat.create.FramedContraptionClient")
                        .getMethod("bind").invoke(null);
            } catch (ReflectiveOperationException e) {
                DeepBoreMod.LOGGER.warn("Failed to bind FramedBlocks contraption client", e);
            }
        }
        DeepBoreMod.LOGGER.info("FramedBlocks camo refill on Create contraptions enabled");
    }

    private static void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the registry scan to the main thread. A block is registered only when
        // it has no behaviour yet, so existing registry entries are left in place.
        event.enqueueWork(() -> {
            for (Block block : BuiltInRegistries.BLOCK) {
                if (block instanceof IFramedBlock && MovingInteractionBehaviour.REGISTRY.get(block) == null) {
                    MovingInteractionBehaviour.REGISTRY.register(block, INTERACTION);
                }
            }
        });
    }

    /**
     * Runs after every entity tick and puts the interaction at every framed block position. This
     * overwrites whatever interactor the contraption held there, at a cost that grows with the
     * contraption's block count.
     */
    @SubscribeEvent
    public static void onContraptionTick(EntityTickEvent.Post event) {
        if (event.getEntity() instanceof AbstractContraptionEntity ace) {
            injectInteractors(ace.getContraption());
        }
    }

    static void injectInteractors(@Nullable Contraption contraption) {
        if (contraption == null) {
            return;
        }
        Map<BlockPos, MovingInteractionBehaviour> interactors = contraption.getInteractors();
        for (Map.Entry<BlockPos, StructureBlockInfo> entry : contraption.getBlocks().entrySet()) {
            if (entry.getValue().state().getBlock() instanceof IFramedBlock) {
                interactors.put(entry.getKey(), INTERACTION);
            }
        }
    }

    /**
     * A framed block item is never treated as a camo, so holding one leads to the "need block"
     * message in applyCamo. Any other block item qualifies, with or without a factory.
     */
    public static boolean isCamoItem(ItemStack held) {
        if (held.isEmpty()) {
            return false;
        }
        if (held.getItem() instanceof BlockItem blockItem && blockItem.getBlock() instanceof IFramedBlock) {
            return false;
        }
        if (CamoContainerHelper.findCamoFactory(held) != null) {
            return true;
        }
        // Any normal block item counts as a camo candidate (e.g. dirt), even without an explicit factory.
        return held.getItem() instanceof BlockItem;
    }

    /**
     * Passes the main hand; applyCamo falls back to the off hand when the main hand holds no camo.
     * The limit of 256 is 16 squared and is measured to the world-space centre of the clicked
     * block.
     */
    public static void fillFromPacket(ServerPlayer player, ModNetworking.ContraptionCamoFillPayload payload) {
        Entity entity = player.level().getEntity(payload.entityId());
        if (!(entity instanceof AbstractContraptionEntity ace)) {
            return;
        }
        Vec3 clickedGlobal = ace.toGlobalVector(Vec3.atCenterOf(payload.local()), 1f);
        if (player.distanceToSqr(clickedGlobal) > 256.0) {
            return;
        }
        applyCamo(player, InteractionHand.MAIN_HAND, payload.local(), ace, payload.all());
    }

    /**
     * Used by the moving interaction, where the live shift state chooses between filling all
     * frames and filling just one.
     */
    static boolean applyCamo(Player player, InteractionHand hand, BlockPos clickedLocal,
            AbstractContraptionEntity entity) {
        return applyCamo(player, hand, clickedLocal, entity, player.isShiftKeyDown());
    }

    /**
     * Returning true means the click was consumed; false lets the contraption handle it normally.
     * The client side only learns whether the click was consumed, while the server does all
     * changes.
     */
    static boolean applyCamo(Player player, InteractionHand hand, BlockPos clickedLocal,
            AbstractContraptionEntity entity, boolean fillAll) {
        Contraption contraption = entity.getContraption();
        if (contraption == null) {
            return false;
        }
        injectInteractors(contraption);

        Map<BlockPos, StructureBlockInfo> blocks = contraption.getBlocks();
        StructureBlockInfo clicked = blocks.get(clickedLocal);
        if (clicked == null || !(clicked.state().getBlock() instanceof IFramedBlock)) {
            return false;
        }

        ItemStack held = player.getItemInHand(hand);
        if (!isCamoItem(held)) {
            InteractionHand other = hand == InteractionHand.MAIN_HAND
                    ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
            if (isCamoItem(player.getItemInHand(other))) {
                hand = other;
                held = player.getItemInHand(hand);
            }
        }

        // When neither hand holds a camo, holding a framed block item still consumes the click,
        // and the server shows the "need block" message. Any other item returns false.
        if (!isCamoItem(held)) {
            if (held.getItem() instanceof BlockItem blockItem && blockItem.getBlock() instanceof IFramedBlock) {
                if (player.level() instanceof ServerLevel) {
                    player.displayClientMessage(
                            Component.translatable("message.deepbore.contraption_camo_need_block"), true);
                }
                return true;
            }
            return false;
        }

        if (!(player.level() instanceof ServerLevel level)) {
            return true;
        }

        CamoContainer<?, ?> camo = makeCamo(level, player, held);
        if (camo == null || camo.isEmpty()) {
            player.displayClientMessage(
                    Component.translatable("message.deepbore.contraption_camo_need_block"), true);
            return true;
        }

        List<BlockPos> targets = new ArrayList<>();
        // Fill-all gathers every vacant frame in the contraption. If that finds none, or fill-all
        // is off, only the clicked block is targeted, and any camo it already has is overwritten.
        if (fillAll) {
            for (Map.Entry<BlockPos, StructureBlockInfo> entry : blocks.entrySet()) {
                if (isVacantFrame(entry.getValue())) {
                    targets.add(entry.getKey());
                }
            }
        }
        if (targets.isEmpty()) {
            targets.add(clickedLocal);
        }

        ListTag updates = new ListTag();
        int filled = 0;
        for (BlockPos local : targets) {
            // For example, shift-clicking with 3 dirt on a contraption with 5 vacant frames fills
            // 3 of them. The stack reaches zero and the fourth pass breaks, so filled is 3.
            // Creative players fill every target. Which frames are filled depends on the map's
            // iteration order.
            if (filled > 0 && held.isEmpty() && !player.getAbilities().instabuild) {
                break;
            }
            StructureBlockInfo info = blocks.get(local);
            CompoundTag nextNbt = writeCamo(info, camo);
            // Blocks that cannot be written are skipped without using up an item or counting as
            // filled.
            if (nextNbt == null) {
                continue;
            }

            StructureBlockInfo next = new StructureBlockInfo(info.pos(), info.state(), nextNbt);
            // Updates the server's block map in place; clients learn of the change only through
            // the packet below.
            blocks.put(local, next);
            CompoundTag update = new CompoundTag();
            update.putInt("x", local.getX());
            update.putInt("y", local.getY());
            update.putInt("z", local.getZ());
            update.put("nbt", nextNbt);
            updates.add(update);

            if (!player.getAbilities().instabuild && !held.isEmpty()) {
                held.shrink(1);
            }
            filled++;
        }
        // Nothing changed, so no packet or message is sent, but the click still counts as handled.
        if (filled == 0) {
            return true;
        }

        CompoundTag data = new CompoundTag();
        data.put("u", updates);
        // Tracking clients and the acting player receive the packet, which
        // FramedContraptionClient.apply consumes.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity,
                new ModNetworking.ContraptionBlockNbtPayload(entity.getId(), data));
        player.displayClientMessage(Component.translatable(
                "message.deepbore.contraption_camo_applied", filled), true);
        return true;
    }

    @Nullable
    private static CamoContainer<?, ?> makeCamo(ServerLevel level, Player player, ItemStack held) {
        try {
            CamoContainer<?, ?> handled = CamoContainerHelper.handleCamoInteraction(
                    level, player.blockPosition(), player, EmptyCamoContainer.EMPTY, held.copy());
            if (handled != null && !handled.isEmpty()) {
                return handled;
            }
        } catch (RuntimeException ignored) {
            // Falls through to the factory-based paths below.
        }

        CamoContainerFactory<?> factory = CamoContainerHelper.findCamoFactory(held);
        if (factory == null) {
            return EmptyCamoContainer.EMPTY;
        }
        try {
            if (factory.canApplyInCraftingRecipe(held)) {
                CamoContainer<?, ?> crafted = factory.applyCamoInCraftingRecipe(held);
                if (crafted != null && !crafted.isEmpty()) {
                    return crafted;
                }
            }
        } catch (RuntimeException ignored) {
            // Falls through to applyCamo below.
        }
        @Nullable CamoContainer<?, ?> applied = factory.applyCamo(level, player.blockPosition(), player, held.copy());
        return applied != null ? applied : EmptyCamoContainer.EMPTY;
    }

    /**
     * A frame counts as vacant when it holds no readable camo or its camo fails validation, so
     * invalid camos are replaced by fill-all.
     */
    private static boolean isVacantFrame(StructureBlockInfo info) {
        if (!(info.state().getBlock() instanceof IFramedBlock)) {
            return false;
        }
        CamoContainer<?, ?> camo = readCamo(info.nbt());
        return camo.isEmpty() || !CamoContainerHelper.validateCamo(camo);
    }

    /**
     * A missing tag, a non-compound tag, a null result or a read exception all collapse to EMPTY,
     * so callers never receive null.
     */
    private static CamoContainer<?, ?> readCamo(@Nullable CompoundTag nbt) {
        if (nbt == null || !nbt.contains("camo", Tag.TAG_COMPOUND)) {
            return EmptyCamoContainer.EMPTY;
        }
        try {
            CamoContainer<?, ?> camo = CamoContainerHelper.readFromDisk(nbt.getCompound("camo"));
            return camo != null ? camo : EmptyCamoContainer.EMPTY;
        } catch (RuntimeException ignored) {
            return EmptyCamoContainer.EMPTY;
        }
    }

    @Nullable
    private static CompoundTag writeCamo(@Nullable StructureBlockInfo info, CamoContainer<?, ?> camo) {
        if (info == null || !(info.state().getBlock() instanceof IFramedBlock)) {
            return null;
        }
        CompoundTag nbt = info.nbt() != null ? info.nbt().copy() : new CompoundTag();
        Tag written = CamoContainerHelper.writeToDisk(camo);
        if (written == null) {
            return null;
        }
        nbt.put("camo", written);
        return nbt;
    }

    /**
     * Registered for framed blocks and injected per contraption. Create calls it with the block's
     * contraption-local position.
     */
    private static final class CamoMovingInteraction extends MovingInteractionBehaviour {
        @Override
        public boolean handlePlayerInteraction(Player player, InteractionHand hand, BlockPos localPos,
                AbstractContraptionEntity contraptionEntity) {
            return applyCamo(player, hand, localPos, contraptionEntity);
        }
    }
}
