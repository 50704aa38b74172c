/*
 * Makes JEI's runtime available to the rest of the mod. JEI finds the class through the
 * annotation, stores its runtime in the static field when it becomes available, and clears the
 * field when the runtime goes away.
 */
package dev.melriria.deepbore.compat.jei;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

@JeiPlugin
public class DeepBoreJeiPlugin implements IModPlugin {
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("deepbore", "jei_plugin");
    @Nullable
    private static IJeiRuntime runtime;

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        runtime = jeiRuntime;
    }

    @Override
    public void onRuntimeUnavailable() {
        runtime = null;
    }

    /**
     * Null before JEI has started and after it has stopped, so callers must check the result.
     */
    @Nullable
    public static IJeiRuntime getRuntime() {
        return runtime;
    }
}
