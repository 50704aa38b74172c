// Stand-in for Minecraft's network connection; the integrated game has no real socket.
package net.minecraft.network;

public class Connection {
}
