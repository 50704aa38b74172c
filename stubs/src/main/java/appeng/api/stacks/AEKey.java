// Stand-in for AE2's key of a storable resource.
package appeng.api.stacks;

public abstract class AEKey {
}
