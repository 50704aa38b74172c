/*
 * Registers the mod's three custom packets and routes each one to its handler. Two packets go from
 * server to client: one opens the calibration screen, the other carries the calibration state.
 * Each client handler forwards its packet to a static hook, so client code must assign those hooks
 * before the packets have any effect. One packet goes from client to server and reports a
 * calibration key press. Its handler looks up the bore controller at the given position and checks
 * how far away the player is before passing the key on.
 */
package dev.melriria.deepbore.network;

import dev.melriria.deepbore.block.entity.BoreControllerBlockEntity;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModNetworking {
    public static final int RESULT_RUNNING = 0;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAIL = 2;

    /**
     * Both client hooks start as no-op lambdas, so a packet that arrives before client code
     * assigns them is dropped without error.
     */
    public static Consumer<net.minecraft.core.BlockPos> clientOpenCalibrate = pos -> {};
    public static BiConsumer<net.minecraft.core.BlockPos, CalibrateStatePayload> clientApplyCalibrate =
            (pos, state) -> {};

    private ModNetworking() {}

    /**
     * Must be given the mod event bus, because payload registration happens during
     * RegisterPayloadHandlersEvent.
     */
    public static void register(IEventBus bus) {
        bus.addListener(ModNetworking::registerPayloads);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Registers every payload under the "deepbore" namespace with one version string, and
        // client and server must register the same version for these payloads to be accepted.
        PayloadRegistrar registrar = event.registrar("deepbore").versioned("90");
        // The two playToClient registrations are decoded only on the client, and the playToServer
        // registration only on the server.
        registrar.playToClient(
                OpenCalibratePayload.TYPE,
                OpenCalibratePayload.STREAM_CODEC,
                ModNetworking::handleOpenCalibrate
        );
        registrar.playToClient(
                CalibrateStatePayload.TYPE,
                CalibrateStatePayload.STREAM_CODEC,
                ModNetworking::handleCalibrateState
        );
        registrar.playToServer(
                CalibrateHitPayload.TYPE,
                CalibrateHitPayload.STREAM_CODEC,
                ModNetworking::handleCalibrateHit
        );
    }

    private static void handleOpenCalibrate(OpenCalibratePayload payload, IPayloadContext context) {
        // enqueueWork runs the hook on the main game thread instead of the network thread, so the
        // hook can safely touch the world or open screens.
        context.enqueueWork(() -> clientOpenCalibrate.accept(payload.pos()));
    }

    private static void handleCalibrateState(CalibrateStatePayload payload, IPayloadContext context) {
        // The whole payload goes to the hook along with its position, so the client receives all
        // five state fields at once.
        context.enqueueWork(() -> clientApplyCalibrate.accept(payload.pos(), payload));
    }

    private static void handleCalibrateHit(CalibrateHitPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The player check matches only server players, so a hit arriving with no server
            // player is ignored.
            if (context.player() instanceof ServerPlayer player) {
                var be = player.level().getBlockEntity(payload.pos());
                if (be instanceof BoreControllerBlockEntity controller) {
                    // 144 is 12 squared, so a hit is ignored when the player is more than 12
                    // blocks from the block's center, for example when the player is at a 10, 7, 0
                    // offset (100 + 49 = 149).
                    if (player.distanceToSqr(payload.pos().getX() + 0.5, payload.pos().getY() + 0.5, payload.pos().getZ() + 0.5) > 144) {
                        return;
                    }
                    // The key is passed through unchecked, and the controller decides what each
                    // key value means.
                    controller.handleCalibrateHit(player, payload.key());
                }
            }
        });
    }

    public record OpenCalibratePayload(net.minecraft.core.BlockPos pos) implements CustomPacketPayload {
        public static final Type<OpenCalibratePayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("deepbore", "open_calibrate"));
        /**
         * Writes only the position, so the client learns which controller to show and nothing
         * more.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenCalibratePayload> STREAM_CODEC = StreamCodec.composite(
                net.minecraft.core.BlockPos.STREAM_CODEC, OpenCalibratePayload::pos, OpenCalibratePayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record CalibrateStatePayload(
            net.minecraft.core.BlockPos pos,
            int ticksLeft,
            int hits,
            int prompt,
            int window,
            int result
    ) implements CustomPacketPayload {
        public static final Type<CalibrateStatePayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("deepbore", "calibrate_state"));
        /**
         * The field order in this codec must match the record's constructor order, because
         * composite decodes positionally and calls CalibrateStatePayload::new with the fields in
         * this order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CalibrateStatePayload> STREAM_CODEC = StreamCodec.composite(
                net.minecraft.core.BlockPos.STREAM_CODEC, CalibrateStatePayload::pos,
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

    public record CalibrateHitPayload(net.minecraft.core.BlockPos pos, int key) implements CustomPacketPayload {
        public static final Type<CalibrateHitPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("deepbore", "calibrate_hit"));
        /**
         * The key is sent as a VAR_INT, which keeps small values to one byte, while negative
         * values take five bytes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CalibrateHitPayload> STREAM_CODEC = StreamCodec.composite(
                net.minecraft.core.BlockPos.STREAM_CODEC, CalibrateHitPayload::pos,
                ByteBufCodecs.VAR_INT, CalibrateHitPayload::key,
                CalibrateHitPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
