// Stand-in for AE2's in-world grid node host (a block entity with nodes on its sides).
package appeng.api.networking;

import net.minecraft.core.Direction;

public interface IInWorldGridNodeHost {
    IGridNode getGridNode(Direction dir);
}
