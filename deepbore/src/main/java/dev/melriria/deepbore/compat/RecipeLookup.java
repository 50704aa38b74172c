package dev.melriria.deepbore.compat;

import dev.melriria.deepbore.compat.jei.DeepBoreJeiPlugin;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/**
 * Opens JEI's recipe or usage view for a stack clicked in a blueprint. Without JEI, or before its
 * runtime is up, nothing opens and false is returned, so the click falls through.
 */
public final class RecipeLookup {
    private RecipeLookup() {
    }

    /** Shows the recipes that make the stack. */
    public static boolean showRecipes(ItemStack stack) {
        return !stack.isEmpty() && ModList.get().isLoaded("jei") && Jei.show(stack, RecipeIngredientRole.OUTPUT);
    }

    /** Shows the recipes that use the stack. */
    public static boolean showUsages(ItemStack stack) {
        return !stack.isEmpty() && ModList.get().isLoaded("jei") && Jei.show(stack, RecipeIngredientRole.INPUT);
    }

    /** Holds the JEI references, so this class is loaded only once JEI is known to be present. */
    private static final class Jei {
        static boolean show(ItemStack stack, RecipeIngredientRole role) {
            IJeiRuntime runtime = DeepBoreJeiPlugin.getRuntime();
            if (runtime == null) return false;
            runtime.getRecipesGui().show(runtime.getJeiHelpers().getFocusFactory()
                    .createFocus(role, VanillaTypes.ITEM_STACK, stack));
            return true;
        }
    }
}
