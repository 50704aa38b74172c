// The host's FramedBlocks content: a framed cube (framedblocks:framed_cube) with its item and block entity, and the block camo.
package standin;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import xfacthd.framedblocks.api.block.IFramedBlock;
import xfacthd.framedblocks.api.camo.CamoContainer;
import xfacthd.framedblocks.api.camo.CamoContainerHelper;

public final class Framed {
    /**
     * Registration runs in these initializers, once, when the class is initialized. The empty load
     * body works only because calling it triggers that.
     */
    public static final Block FRAMED_CUBE = Registry.register(BuiltInRegistries.BLOCK, id("framed_cube"), new FramedCubeBlock(Block.Properties.of()));
    public static final Item FRAMED_CUBE_ITEM = Registry.register(BuiltInRegistries.ITEM, id("framed_cube"), new BlockItem(FRAMED_CUBE, new Item.Properties()));
    public static final BlockEntityType<FramedBlockEntity> FRAMED_CUBE_ENTITY = BlockEntityType.Builder.<FramedBlockEntity>of(FramedBlockEntity::new, FRAMED_CUBE).build(null);

    static {
        Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id("framed_cube"), FRAMED_CUBE_ENTITY);
        CamoContainerHelper.registerFactory(id("block"), BlockCamoContainer.FACTORY);
    }

    private Framed() {
    }

    /** Registers the content (once); the host calls it at boot when framedblocks is loaded. */
    public static void load() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("framedblocks", path);
    }

    static final class FramedCubeBlock extends BaseEntityBlock implements IFramedBlock {
        FramedCubeBlock(Properties properties) {
            super(properties);
        }

        @Override
        protected MapCodec<? extends Block> codec() {
            return simpleCodec(FramedCubeBlock::new);
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new FramedBlockEntity(pos, state);
        }

        /** Using a block item on an empty frame puts that block on as its camo. */
        @Override
        protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                InteractionHand hand, BlockHitResult hit) {
            if (!(level.getBlockEntity(pos) instanceof FramedBlockEntity frame)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
            CamoContainer<?, ?> next = CamoContainerHelper.handleCamoInteraction(level, pos, player, frame.getCamo(), stack);
            if (next == frame.getCamo()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
            frame.setCamo(next);
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
    }
}
