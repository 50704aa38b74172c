// Stand-in for Create's contraption: its blocks by local position, the interactors among them, and its client copy.
package com.simibubi.create.content.contraptions;

import com.simibubi.create.api.behaviour.interaction.MovingInteractionBehaviour;
import com.simibubi.create.content.contraptions.render.ClientContraption;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

public class Contraption {
    private final Map<BlockPos, StructureBlockInfo> blocks = new LinkedHashMap<>();
    private final Map<BlockPos, MovingInteractionBehaviour> interactors = new HashMap<>();
    private ClientContraption clientContraption;

    public Map<BlockPos, StructureBlockInfo> getBlocks() {
        return blocks;
    }

    public Map<BlockPos, MovingInteractionBehaviour> getInteractors() {
        return interactors;
    }

    /** Adds a block; it gets its block's moving interaction, if one is registered. */
    public void addBlock(StructureBlockInfo info) {
        blocks.put(info.pos(), info);
        MovingInteractionBehaviour behaviour = MovingInteractionBehaviour.REGISTRY.get(info.state().getBlock());
        if (behaviour != null) interactors.put(info.pos(), behaviour);
    }

    public ClientContraption getOrCreateClientContraptionLazy() {
        if (clientContraption == null) clientContraption = new ClientContraption(this);
        return clientContraption;
    }

    public void resetClientContraption() {
        clientContraption = null;
    }

    public void invalidateClientContraptionStructure() {
        if (clientContraption != null) clientContraption.invalidateStructure();
    }

    public void invalidateClientContraptionChildren() {
        if (clientContraption != null) clientContraption.invalidateChildren();
    }
}
