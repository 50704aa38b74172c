/*
 * Lets a player right-click a framed block on a moving contraption to apply a camo, and shows the
 * result on the client. bind() must run first: it installs apply as the handler ModNetworking
 * calls for block-NBT payloads and registers the input listener. When use-item is pressed with a
 * camo item in either hand, the listener ray-traces nearby contraption entities and picks the
 * nearest hit. If that hit is a framed block, it sends a fill request to the server and cancels
 * the vanilla interaction. The server's reply reaches apply, which writes the new NBT into the
 * contraption's block map and forces the client copy to rebuild.
 */
package dev.melriria.deepbore.compat.create;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.ContraptionHandlerClient;
import com.simibubi.create.content.contraptions.render.ClientContraption;

import dev.melriria.deepbore.network.ModNetworking;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import xfacthd.framedblocks.api.block.IFramedBlock;

public final class FramedContraptionClient {

    private FramedContraptionClient() {}

    /**
     * Called reflectively by FramedContraptionCompat.register, and only on the client
     * distribution.
     */
    public static void bind() {
        ModNetworking.clientApplyContraptionNbt = FramedContraptionClient::apply;
        // HIGHEST priority lets this listener see the click before lower-priority listeners and
        // cancel it.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, FramedContraptionClient::beforeContraptionClick);
    }

    /**
     * USE_ITEM mapping only (right-click with camo item). Ray-traces nearby contraptions and, when a framed
     * block is hit, asks the server to apply the camo and cancels the vanilla interaction.
     */
    private static void beforeContraptionClick(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isUseItem()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || mc.player.isSpectator()) {
            return;
        }

        LocalPlayer player = mc.player;
        ItemStack held = player.getItemInHand(event.getHand());
        // Checks the event's hand and then both hands explicitly, so a camo item in the other hand
        // still triggers the request. On the server, applyCamo also switches to the other hand
        // when the first one holds no camo.
        if (!FramedContraptionCompat.isCamoItem(held)
                && !FramedContraptionCompat.isCamoItem(player.getItemInHand(InteractionHand.MAIN_HAND))
                && !FramedContraptionCompat.isCamoItem(player.getItemInHand(InteractionHand.OFF_HAND))) {
            return;
        }

        // The range goes 16 blocks past normal reach because contraptions move and the hit is
        // tested against their local geometry. The server still rejects clicks more than 16 blocks
        // (a squared distance of 256) from the player.
        double reach = player.blockInteractionRange() + 16.0;
        Vec3 from = player.getEyePosition(1f);
        Vec3 to = from.add(player.getViewVector(1f).scale(reach));
        // The box joins the player's bounds with the ray segment and grows it by 64 blocks on
        // every side, so candidates are gathered generously; the ray trace below makes the real
        // decision.
        AABB searchBox = player.getBoundingBox().minmax(new AABB(from, to)).inflate(64.0);

        AbstractContraptionEntity bestEntity = null;
        BlockHitResult bestHit = null;
        double bestDist = Double.MAX_VALUE;

        for (AbstractContraptionEntity ace : mc.level.getEntitiesOfClass(AbstractContraptionEntity.class, searchBox)) {
            // Registers the camo interaction on the client's copy of each contraption too,
            // matching the per-tick injection on the common side.
            FramedContraptionCompat.injectInteractors(ace.getContraption());
            BlockHitResult hit = ContraptionHandlerClient.rayTraceContraption(from, to, ace);
            if (hit == null) {
                continue;
            }
            // The hit location is in contraption-local space, so it is converted to world space
            // before measuring. That makes distances comparable across entities, and only the
            // nearest hit is kept.
            double dist = ace.toGlobalVector(hit.getLocation(), 1f).distanceTo(from);
            if (dist < bestDist) {
                bestDist = dist;
                bestEntity = ace;
                bestHit = hit;
            }
        }

        if (bestEntity == null || bestHit == null || bestEntity.getContraption() == null) {
            return;
        }

        Map<BlockPos, StructureBlockInfo> blocks = bestEntity.getContraption().getBlocks();
        // The hit position is local, which is why it can key the contraption's block map. A
        // non-framed block returns here, leaving the click to normal handling.
        StructureBlockInfo info = blocks.get(bestHit.getBlockPos());
        if (info == null || !(info.state().getBlock() instanceof IFramedBlock)) {
            return;
        }

        // The shift state travels as the "all" flag, which asks the server to fill every vacant
        // frame. The server repeats its own distance check.
        PacketDistributor.sendToServer(new ModNetworking.ContraptionCamoFillPayload(
                bestEntity.getId(), bestHit.getBlockPos(), player.isShiftKeyDown()));
        // Cancelling stops the vanilla use action, and the hand swing still gives visible
        // feedback.
        event.setCanceled(true);
        event.setSwingHand(true);
    }

    private static void apply(ModNetworking.ContraptionBlockNbtPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        Entity entity = mc.level.getEntity(payload.entityId());
        if (!(entity instanceof AbstractContraptionEntity ace)) {
            return;
        }
        Contraption contraption = ace.getContraption();
        if (contraption == null) {
            return;
        }

        // Each entry is a compound with x, y and z for the local position plus an "nbt" compound,
        // in the same layout applyCamo builds on the server.
        ListTag updates = payload.data().getList("u", Tag.TAG_COMPOUND);
        // Only update block NBT, then rebuild the client contraption mesh.
        for (int i = 0; i < updates.size(); i++) {
            CompoundTag update = updates.getCompound(i);
            BlockPos pos = new BlockPos(update.getInt("x"), update.getInt("y"), update.getInt("z"));
            StructureBlockInfo info = contraption.getBlocks().get(pos);
            // Positions the client's contraption does not hold are skipped. For the rest, the
            // block state and position are kept and only the NBT is replaced.
            if (info == null) {
                continue;
            }
            CompoundTag nbt = update.getCompound("nbt");
            contraption.getBlocks().put(pos, new StructureBlockInfo(info.pos(), info.state(), nbt));
        }

        // Without these resets and invalidations the cached mesh would keep showing the old camo.
        // getOrCreateClientContraptionLazy can return null, so its own invalidation is guarded.
        contraption.resetClientContraption();
        ClientContraption client = contraption.getOrCreateClientContraptionLazy();
        if (client != null) {
            client.resetRenderLevel();
            client.invalidateStructure();
            client.invalidateChildren();
        }
        contraption.invalidateClientContraptionStructure();
        contraption.invalidateClientContraptionChildren();
    }
}
