// Stand-in for Minecraft's client level: the client's copy of the world, in a plains biome.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level implements BlockAndTintGetter {
    private final List<LocalPlayer> players = new ArrayList<>();

    public ClientLevel(RegistryAccess registryAccess) {
        super(true, registryAccess);
    }

    @Override
    public List<LocalPlayer> players() {
        return players;
    }

    @Override
    public int getGrassColor(BlockPos pos) {
        // Same tint everywhere; Minecraft tints by biome.
        return 0x91BD59;
    }
}
