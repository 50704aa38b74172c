// Stand-in for Minecraft's server: its level and its tick count.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;

import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final ServerLevel level;

    public MinecraftServer(ServerLevel level) {
        this.level = level;
    }

    /**
     * A new list each call; Minecraft's server keeps one.
     */
    public PlayerList getPlayerList() {
        return new PlayerList(level.players());
    }
}
