// The host's JEI: with jei loaded, finds @JeiPlugin classes on the mod roots, creates them and hands them the runtime.
package standin;

import java.util.ArrayList;
import java.util.List;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IRecipesGui;
import net.neoforged.fml.ModList;

public final class Jei {
    private static final List<IModPlugin> PLUGINS = new ArrayList<>();
    private static IJeiRuntime runtime;
    /** What the recipe view was asked to show, in order. */
    public static final List<Focus<?>> SHOWN = new ArrayList<>();

    public record Focus<V>(RecipeIngredientRole getRole, V value) implements IFocus<V> {
    }

    private Jei() {
    }

    /** JEI comes up: the plugins are found once, then each gets the new runtime. Does nothing without jei. */
    public static void start() {
        if (!ModList.get().isLoaded("jei") || runtime != null) return;
        if (PLUGINS.isEmpty()) {
            for (ModScanner.Found found : ModScanner.scan("Lmezz/jei/api/JeiPlugin;")) PLUGINS.add(create(found.className()));
        }
        IFocusFactory focuses = new IFocusFactory() {
            public <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> type, V ingredient) {
                return new Focus<>(role, ingredient);
            }
        };
        runtime = new IJeiRuntime() {
            public IRecipesGui getRecipesGui() {
                return new IRecipesGui() {
                    public <V> void show(IFocus<V> focus) {
                        // Only records the focus here, unlike JEI, whose recipes screen opens for
                        // the focus it is shown.
                        SHOWN.add((Focus<?>) focus);
                    }
                };
            }

            public IJeiHelpers getJeiHelpers() {
                return () -> focuses;
            }
        };
        for (IModPlugin plugin : PLUGINS) plugin.onRuntimeAvailable(runtime);
    }

    /** JEI goes down: each plugin is told the runtime is gone. */
    public static void stop() {
        if (runtime == null) return;
        runtime = null;
        for (IModPlugin plugin : PLUGINS) plugin.onRuntimeUnavailable();
    }

    public static List<IModPlugin> plugins() {
        return List.copyOf(PLUGINS);
    }

    public static IJeiRuntime runtime() {
        return runtime;
    }

    private static IModPlugin create(String className) {
        try {
            Class<?> type = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
            return (IModPlugin) type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to create JEI plugin " + className, e);
        }
    }
}
