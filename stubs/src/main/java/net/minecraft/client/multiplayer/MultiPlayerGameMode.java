// Stand-in for Minecraft's client game mode: inventory clicks and menu buttons go to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import standin.Game;

public class MultiPlayerGameMode {
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        if (player.containerMenu != null && player.containerMenu.containerId == containerId) {
            player.containerMenu.clicked(slotId, button, type, player);
        }
        // Sent even on an id mismatch, which Minecraft ignores.
        Game.current().serverClick(containerId, slotId, button, type);
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        Game.current().serverButton(containerId, buttonId);
    }
}
