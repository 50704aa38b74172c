/*
 * Defines a plot part that stays visible when formed. Unlike its parent, it also culls the faces
 * it shares with other formed plots, so a grid of formed plots draws as one continuous surface.
 */
package dev.melriria.deepbore.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Soil-ish base that shows the formed arbor as one unbroken footprint. */
public class ArborPlotBlock extends ArborStructureBlock {
    public static final MapCodec<ArborPlotBlock> CODEC = simpleCodec(ArborPlotBlock::new);

    public ArborPlotBlock(BlockBehaviour.Properties properties) {
        super(properties, true);
    }

    @Override
    protected boolean skipRendering(BlockState state, BlockState adjacent, Direction side) {
        // Both blocks must be formed plots; an unformed neighbour or any other block falls through
        // to the normal culling rules.
        if (state.getValue(FORMED) && adjacent.is(this) && adjacent.getValue(FORMED)) return true;
        return super.skipRendering(state, adjacent, side);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }
}
