// Stand-in for Minecraft's named-value interface used by enum block-state properties.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
