// Stand-in for JEI's focus: an ingredient and the role looked up for it.
package mezz.jei.api.recipe;

public interface IFocus<V> {
    RecipeIngredientRole getRole();
}
