// Stand-in for Minecraft's server level: the authoritative blocks, its players, particles sent to clients.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final MinecraftServer server = new MinecraftServer(this);

    public ServerLevel(RegistryAccess registryAccess) {
        super(false, registryAccess);
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /**
     * Records the particle and returns the count asked for, ignoring spread and speed; Minecraft
     * returns how many players it was sent to.
     */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        particles.add(new Particle(type, x, y, z, count));
        return count;
    }
}
