// Stand-in for FramedBlocks' framed block: a block that can wear another block as its camo.
package xfacthd.framedblocks.api.block;

public interface IFramedBlock {
}
