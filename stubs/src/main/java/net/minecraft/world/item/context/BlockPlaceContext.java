// Stand-in for Minecraft's context of placing a block: the position beside the clicked face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos placePos;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        BlockHitResult hit = context.getHitResult();
        // Replaceability ignores this context, unlike Minecraft, which passes it so that slabs can
        // merge.
        this.placePos = context.getLevel().getBlockState(hit.getBlockPos()).canBeReplaced()
                ? hit.getBlockPos() : hit.getBlockPos().relative(hit.getDirection());
    }

    @Override
    public BlockPos getClickedPos() {
        return placePos;
    }
}
