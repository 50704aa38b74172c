// The host's ME controller: one grid node on every side, active or not, whose grid stores items.
package standin;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.storage.IStorageService;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MeControllerBlockEntity extends BlockEntity implements IInWorldGridNodeHost {
    private final MeItemStorage storage = new MeItemStorage();
    private final IStorageService storageService = () -> storage;
    private final IGrid grid = () -> storageService;
    private boolean active = true;
    private final IGridNode node = new IGridNode() {
        @Override
        public boolean isActive() {
            return active;
        }

        @Override
        public IGrid getGrid() {
            return grid;
        }
    };

    public MeControllerBlockEntity(BlockPos pos, BlockState state) {
        super(Ae2.ME_CONTROLLER_ENTITY, pos, state);
    }

    @Override
    public IGridNode getGridNode(Direction dir) {
        return node;
    }

    public MeItemStorage storage() {
        return storage;
    }

    /** An unpowered or unchanneled network: the node stays, but inactive. */
    public void setActive(boolean active) {
        this.active = active;
    }
}
