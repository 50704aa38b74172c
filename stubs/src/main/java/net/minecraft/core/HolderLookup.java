// Stand-in for Minecraft's holder lookup; its provider is what save and load are handed.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
