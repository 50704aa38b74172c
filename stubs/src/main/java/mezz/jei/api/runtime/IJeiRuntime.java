// Stand-in for JEI's runtime: the handle JEI gives plugins while it runs.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;

public interface IJeiRuntime {
    IRecipesGui getRecipesGui();

    IJeiHelpers getJeiHelpers();
}
