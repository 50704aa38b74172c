// The host's network: payloads cross between the sides as bytes, through their stream codecs.
package standin;

import io.netty.buffer.Unpooled;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class Network {
    record Registration(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler, boolean toClient) {
    }

    record InFlight(ResourceLocation id, RegistryFriendlyByteBuf bytes, Player sender, boolean toClient) {
    }

    static final Map<ResourceLocation, Registration> TYPES = new LinkedHashMap<>();
    private static final Deque<InFlight> QUEUE = new ArrayDeque<>();

    private Network() {
    }

    public static void register(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
            IPayloadHandler<?> handler, boolean toClient) {
        TYPES.put(type.id(), new Registration(codec, handler, toClient));
    }

    /** Only the host's own player has a client here, so payloads to other players go nowhere. */
    public static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        if (player == Game.current().player()) send(payload, player, true);
    }

    public static void toServer(CustomPacketPayload payload) {
        send(payload, Game.current().player(), false);
    }

    /** A payload from another player's client. */
    public static void toServer(ServerPlayer from, CustomPacketPayload payload) {
        send(payload, from, false);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void send(CustomPacketPayload payload, Player sender, boolean toClient) {
        Registration reg = TYPES.get(payload.type().id());
        if (reg == null || reg.toClient() != toClient) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for this direction");
        }
        Game game = Game.current();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), game.registryAccess());
        ((StreamCodec) reg.codec()).encode(buf, payload);
        QUEUE.add(new InFlight(payload.type().id(), buf, sender, toClient));
    }

    /** Delivers every payload in flight to the other side's handler, decoded from its bytes. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void deliver(Game game) {
        while (!QUEUE.isEmpty()) {
            InFlight packet = QUEUE.poll();
            Registration reg = TYPES.get(packet.id());
            Object payload = reg.codec().decode(packet.bytes());
            Player receiver = packet.toClient() ? game.clientPlayer() : packet.sender();
            IPayloadContext context = new IPayloadContext() {
                public Player player() {
                    return receiver;
                }

                // Runs the task at once on the calling thread and hands back an already completed
                // future, unlike NeoForge, which queues the work for the main thread to run later.
                public CompletableFuture<Void> enqueueWork(Runnable task) {
                    task.run();
                    return CompletableFuture.completedFuture(null);
                }
            };
            ((IPayloadHandler) reg.handler()).handle(payload, context);
        }
    }
}
