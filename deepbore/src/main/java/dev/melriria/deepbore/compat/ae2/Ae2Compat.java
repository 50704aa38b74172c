/*
 * Entry point for the Applied Energistics 2 integration. register only logs that it is enabled,
 * and insertToAdjacent passes the stack to MeInsert.insertAdjacent and returns whatever the
 * neighbouring networks did not accept.
 */
package dev.melriria.deepbore.compat.ae2;

import dev.melriria.deepbore.DeepBoreMod;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;

public final class Ae2Compat {
    private Ae2Compat() {
    }

    public static void register(IEventBus modBus) {
        DeepBoreMod.LOGGER.info("Applied Energistics 2 integration enabled");
    }

    public static ItemStack insertToAdjacent(Level level, BlockPos startPos, ItemStack stack) {
        return MeInsert.insertAdjacent(level, startPos, stack);
    }
}
