// Stand-in for Minecraft's server-side player: what it is told, and the menus it opens.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.entity.player.Player;
import standin.Game;

public class ServerPlayer extends Player {
    /** Chat lines and action-bar lines this player was sent. */
    public final List<Component> chat = new ArrayList<>();
    public final List<Component> actionBar = new ArrayList<>();
    private int containerCounter;

    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    @Override
    public void displayClientMessage(Component message, boolean onActionBar) {
        (onActionBar ? actionBar : chat).add(message);
    }

    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, buf -> { });
    }

    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        return openMenu(provider, buf -> buf.writeBlockPos(pos));
    }

    /**
     * Hands the menu and extra data to the game directly instead of sending Minecraft's
     * open-screen packet.
     */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level().registryAccess());
        extraData.accept(buf);
        containerMenu = menu;
        Game.current().menuOpened(this, menu, provider.getDisplayName(), buf);
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        if (containerMenu != null) {
            containerMenu.removed(this);
            Game.current().menuClosed(this);
        }
        super.closeContainer();
    }
}
