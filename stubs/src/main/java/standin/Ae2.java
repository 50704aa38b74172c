// The host's AE2 content: an ME controller block (ae2:me_controller), its item and block entity.
package standin;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class Ae2 {
    /**
     * Registration runs in these initializers, once, when the class is initialized. The empty load
     * body works only because calling it triggers that.
     */
    public static final Block ME_CONTROLLER = Registry.register(BuiltInRegistries.BLOCK, id(), new ControllerBlock(Block.Properties.of()));
    public static final Item ME_CONTROLLER_ITEM = Registry.register(BuiltInRegistries.ITEM, id(), new BlockItem(ME_CONTROLLER, new Item.Properties()));
    public static final BlockEntityType<MeControllerBlockEntity> ME_CONTROLLER_ENTITY = BlockEntityType.Builder.<MeControllerBlockEntity>of(MeControllerBlockEntity::new, ME_CONTROLLER).build(null);

    static {
        Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id(), ME_CONTROLLER_ENTITY);
    }

    private Ae2() {
    }

    /** Registers the content (once); the host calls it at boot when ae2 is loaded. */
    public static void load() {
    }

    private static ResourceLocation id() {
        return ResourceLocation.fromNamespaceAndPath("ae2", "me_controller");
    }

    static final class ControllerBlock extends BaseEntityBlock {
        ControllerBlock(Properties properties) {
            super(properties);
        }

        @Override
        protected MapCodec<? extends Block> codec() {
            return simpleCodec(ControllerBlock::new);
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new MeControllerBlockEntity(pos, state);
        }
    }
}
