// Stand-in for Minecraft's client player.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import standin.Game;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    public ClientLevel clientLevel() {
        return (ClientLevel) level();
    }

    /** Closes the open menu here and tells the server, as the client does. */
    @Override
    public void closeContainer() {
        super.closeContainer();
        Game.current().clientClosedMenu();
    }
}
