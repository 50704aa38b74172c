// Stand-in for AE2's grid node.
package appeng.api.networking;

public interface IGridNode {
    boolean isActive();

    IGrid getGrid();
}
