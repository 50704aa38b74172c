/*
 * Defines the mod's custom network packets and registers their handlers on the mod event bus,
 * covering a calibration minigame and contraption block data. The server opens the calibration
 * screen with OpenCalibratePayload, clients answer with CalibrateHitPayload key presses, and the
 * server pushes CalibrateStatePayload snapshots back. Every handler defers its work through
 * enqueueWork, so it runs on the game thread rather than the network thread. Client-side effects
 * go through public static hook fields that client code replaces, which keeps this class free of
 * client-only references. The camo-fill request is forwarded by reflection to a compat class that
 * may not be present.
 */
package dev.melriria.deepbore.network;

import dev.melriria.deepbore.DeepBoreMod;
import dev.melriria.deepbore.block.entity.ArborControllerBlockEntity;
import dev.melriria.deepbore.block.entity.BoreControllerBlockEntity;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Static holder only; the private constructor below prevents instantiation.
 */
public final class ModNetworking {

    // ---- result codes carried in CalibrateStatePayload ----
    public static final int RESULT_RUNNING = 0;
    /**
     * The client tells a finished game from a running one by comparing
     * CalibrateStatePayload.result against these values, so they must match on both sides.
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAIL = 2;

    private ModNetworking() {
    }

    /**
     * Must be called with the mod bus during mod construction, before RegisterPayloadHandlersEvent
     * fires, or none of the payloads below are known.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener(ModNetworking::registerPayloads);
    }

    /**
     * Each payload is bound here to one direction, so a packet arriving from the wrong side is
     * rejected by the framework instead of reaching a handler.
     */
    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Both client and server register under this version string, and a connection whose sides
        // disagree on it is refused, so any change to a codec's field layout should come with a
        // change here.
        PayloadRegistrar registrar = event.registrar("deepbore").versioned("93");
        registrar.playToClient(OpenCalibratePayload.TYPE, OpenCalibratePayload.STREAM_CODEC,
                ModNetworking::handleOpenCalibrate);
        registrar.playToClient(CalibrateStatePayload.TYPE, CalibrateStatePayload.STREAM_CODEC,
                ModNetworking::handleCalibrateState);
        registrar.playToServer(CalibrateHitPayload.TYPE, CalibrateHitPayload.STREAM_CODEC,
                ModNetworking::handleCalibrateHit);
        registrar.playToClient(ContraptionBlockNbtPayload.TYPE, ContraptionBlockNbtPayload.STREAM_CODEC,
                ModNetworking::handleContraptionNbt);
        registrar.playToServer(ContraptionCamoFillPayload.TYPE, ContraptionCamoFillPayload.STREAM_CODEC,
                ModNetworking::handleContraptionCamoFill);
    }

    // ---------------------------------------------------------------------
    // client -> server: one calibration-minigame key press for the controller
    // at `pos`. The server decides the outcome.
    // ---------------------------------------------------------------------
    public record CalibrateHitPayload(BlockPos pos, int key) implements CustomPacketPayload {
        /**
         * The Type id must be unique within the namespace and identical on both sides, because it
         * is how the receiver picks the codec.
         */
        public static final Type<CalibrateHitPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("deepbore", "calibrate_hit"));
        /**
         * Fields are written and read in the order listed, position first and then key as a
         * variable-length int, so reordering them breaks decoding.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CalibrateHitPayload> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, CalibrateHitPayload::pos,
                ByteBufCodecs.VAR_INT, CalibrateHitPayload::key,
                CalibrateHitPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // ---------------------------------------------------------------------
    // server -> client: open the calibration screen for the controller at `pos`.
    // ---------------------------------------------------------------------
    public record OpenCalibratePayload(BlockPos pos) implements CustomPacketPayload {
        public static final Type<OpenCalibratePayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("deepbore", "open_calibrate"));
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenCalibratePayload> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, OpenCalibratePayload::pos,
                OpenCalibratePayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // ---------------------------------------------------------------------
    // server -> client: minigame state snapshot for the controller at `pos`.
    // result is one of RESULT_RUNNING / RESULT_SUCCESS / RESULT_FAIL.
    // ---------------------------------------------------------------------
    public record CalibrateStatePayload(BlockPos pos, int ticksLeft, int hits, int prompt, int window,
                                        int result) implements CustomPacketPayload {
        public static final Type<CalibrateStatePayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("deepbore", "calibrate_state"));
        /**
         * Encodes position followed by five var-ints in record order; small values such as
         * ticksLeft under 128 take a single byte each.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CalibrateStatePayload> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, CalibrateStatePayload::pos,
                ByteBufCodecs.VAR_INT, CalibrateStatePayload::ticksLeft,
                ByteBufCodecs.VAR_INT, CalibrateStatePayload::hits,
                ByteBufCodecs.VAR_INT, CalibrateStatePayload::prompt,
                ByteBufCodecs.VAR_INT, CalibrateStatePayload::window,
                ByteBufCodecs.VAR_INT, CalibrateStatePayload::result,
                CalibrateStatePayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /* ---- client-side screen hooks (set by client code) ---- */

    public static Consumer<BlockPos> clientOpenCalibrate = pos -> {
    };
    /**
     * The default no-op means a state packet is dropped silently until client code installs its
     * screen hook, and on a dedicated server it stays a no-op.
     */
    public static BiConsumer<BlockPos, CalibrateStatePayload> clientApplyCalibrate = (pos, state) -> {
    };

    private static void handleOpenCalibrate(OpenCalibratePayload payload, IPayloadContext context) {
        // Opening a screen touches client game state, so the hook is queued onto the main thread
        // instead of running on the network thread.
        context.enqueueWork(() -> clientOpenCalibrate.accept(payload.pos()));
    }

    private static void handleCalibrateState(CalibrateStatePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> clientApplyCalibrate.accept(payload.pos(), payload));
    }

    /**
     * Runs on the server; the player, the range and the block entity type are all checked before
     * the key reaches a controller.
     */
    private static void handleCalibrateHit(CalibrateHitPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // context.player() is the sender; the pattern match both filters out non-server
            // players and binds the ServerPlayer for the calls below.
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            // ignore presses from players more than 12 blocks from the controller
            if (player.distanceToSqr(payload.pos().getX() + 0.5, payload.pos().getY() + 0.5,
                    payload.pos().getZ() + 0.5) > 12 * 12) {
                return;
            }
            // Looks up the block entity at the requested position, which may hold any block or
            // nothing at all.
            BlockEntity be = player.level().getBlockEntity(payload.pos());
            // Only the two controller types accept hits; for any other block entity, or none, the
            // press is ignored without a reply.
            if (be instanceof BoreControllerBlockEntity bore) {
                bore.handleCalibrateHit(player, payload.key());
            } else if (be instanceof ArborControllerBlockEntity arbor) {
                arbor.handleCalibrateHit(player, payload.key());
            }
        });
    }

    // ---------------------------------------------------------------------
    // server -> client: block-entity NBT for a block on the contraption
    // entity `entityId`.
    // ---------------------------------------------------------------------
    public record ContraptionBlockNbtPayload(int entityId, CompoundTag data) implements CustomPacketPayload {
        public static final Type<ContraptionBlockNbtPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("deepbore", "contraption_block_nbt"));
        /**
         * The entity id comes first so the client can find the contraption entity before applying
         * the whole compound tag.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ContraptionBlockNbtPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, ContraptionBlockNbtPayload::entityId,
                ByteBufCodecs.COMPOUND_TAG, ContraptionBlockNbtPayload::data,
                ContraptionBlockNbtPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Set by client code to apply the received NBT. */
    public static Consumer<ContraptionBlockNbtPayload> clientApplyContraptionNbt = data -> {
    };

    /**
     * The hook gets the full payload, entity id and tag together, and runs on the client main
     * thread through enqueueWork.
     */
    private static void handleContraptionNbt(ContraptionBlockNbtPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> clientApplyContraptionNbt.accept(payload));
    }

    // ---------------------------------------------------------------------
    // client -> server: camo-fill request for the block at `local` on the
    // contraption entity `entityId`; handled reflectively by the Create compat
    // class.
    // ---------------------------------------------------------------------
    public record ContraptionCamoFillPayload(int entityId, BlockPos local, boolean all) implements CustomPacketPayload {
        public static final Type<ContraptionCamoFillPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("deepbore", "contraption_camo_fill"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ContraptionCamoFillPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, ContraptionCamoFillPayload::entityId,
                BlockPos.STREAM_CODEC, ContraptionCamoFillPayload::local,
                ByteBufCodecs.BOOL, ContraptionCamoFillPayload::all,
                ContraptionCamoFillPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Runs on the server after the sender has been confirmed to be a ServerPlayer; the target
     * lookup and the fill itself are left to the compat class.
     */
    private static void handleContraptionCamoFill(ContraptionCamoFillPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            try {
                // Looking the class up by name keeps this file free of compile-time links to the
                // optional Create integration; a missing class or method, and any exception thrown
                // inside fillFromPacket (wrapped as InvocationTargetException), all land in the
                // catch below.
                Class.forName("dev.melriria.deepbore.compat.create.FramedContraptionCompat")
                        .getMethod("fillFromPacket", ServerPlayer.class, ContraptionCamoFillPayload.class)
                        .invoke(null, player, payload);
            } catch (ReflectiveOperationException e) {
                // A failure is logged and the request dropped, so the client gets no error reply.
                DeepBoreMod.LOGGER.warn("Contraption camo fill packet failed", e);
            }
        });
    }
}
