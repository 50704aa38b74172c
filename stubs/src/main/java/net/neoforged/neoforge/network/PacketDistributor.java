// Stand-in for NeoForge's packet distributor.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import standin.Network;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Network.toClient(player, payload);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Network.toServer(payload);
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
        // Every player in the level gets it; NeoForge sends only to players tracking the entity,
        // and to the entity itself.
        for (var player : entity.level().players()) {
            if (player instanceof ServerPlayer serverPlayer) Network.toClient(serverPlayer, payload);
        }
    }
}
