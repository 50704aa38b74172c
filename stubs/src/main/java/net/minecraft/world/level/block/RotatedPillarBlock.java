// Stand-in for Minecraft's pillar block (logs).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class RotatedPillarBlock extends Block {
    public static final EnumProperty<AxisName> AXIS = EnumProperty.create("axis", AxisName.class);

    public RotatedPillarBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(AXIS, AxisName.Y));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS);
    }

    /** The pillar's axis as a state value. */
    public enum AxisName implements net.minecraft.util.StringRepresentable {
        X, Y, Z;

        public Direction.Axis axis() {
            return Direction.Axis.valueOf(name());
        }

        public String getSerializedName() {
            return name().toLowerCase();
        }
    }
}
