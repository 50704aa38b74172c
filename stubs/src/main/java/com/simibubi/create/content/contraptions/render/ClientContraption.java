// Stand-in for Create's client contraption: a render level copied from the contraption's blocks, and the mesh
// and block-entity children built from it, each kept until reset or invalidated.
package com.simibubi.create.content.contraptions.render;

import com.simibubi.create.content.contraptions.Contraption;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

public class ClientContraption {
    private final Contraption contraption;
    private Map<BlockPos, StructureBlockInfo> renderLevel;
    private Map<BlockPos, StructureBlockInfo> structure;
    private Map<BlockPos, CompoundTag> children;
    /** How often the mesh and the children were built. */
    public int structureBuilds;
    public int childrenBuilds;

    public ClientContraption(Contraption contraption) {
        this.contraption = contraption;
    }

    public Map<BlockPos, StructureBlockInfo> getRenderLevel() {
        if (renderLevel == null) {
            renderLevel = new LinkedHashMap<>();
            contraption.getBlocks().forEach((pos, info) -> renderLevel.put(pos,
                    new StructureBlockInfo(info.pos(), info.state(), info.nbt() == null ? null : info.nbt().copy())));
        }
        return renderLevel;
    }

    /** The mesh: the blocks as they were when it was built. */
    public Map<BlockPos, StructureBlockInfo> getStructure() {
        if (structure == null) {
            structure = Map.copyOf(getRenderLevel());
            structureBuilds++;
        }
        return structure;
    }

    /** The block entities drawn on the contraption: their NBT by local position. */
    public Map<BlockPos, CompoundTag> getChildren() {
        if (children == null) {
            children = new LinkedHashMap<>();
            getRenderLevel().forEach((pos, info) -> {
                if (info.nbt() != null) children.put(pos, info.nbt());
            });
            childrenBuilds++;
        }
        return children;
    }

    public void resetRenderLevel() {
        renderLevel = null;
    }

    public void invalidateStructure() {
        structure = null;
    }

    public void invalidateChildren() {
        children = null;
    }
}
