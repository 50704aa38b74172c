/*
 * Opens the arbor blueprint with JEI present, then left-clicks and right-clicks its first drawn
 * item, the controller. It checks that two JEI focuses were recorded in order: output for the left
 * click and input for the right, both on the arbor controller item. The blueprint screen must stay
 * open afterwards.
 */
package dev.melriria.deepbore.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melriria.deepbore.block.ModBlocks;
import dev.melriria.deepbore.item.ModItems;

import mezz.jei.api.recipe.RecipeIngredientRole;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Game;
import standin.Jei;

class BlueprintJeiTest {

    @Test
    void clickingAPartAsksJeiForItsRecipesOrUses() {
        Game game = Game.start("jei");
        game.hold(new ItemStack(ModItems.ARBOR_BLUEPRINT.get()));
        game.useItem();
        game.tick(1);
        GuiGraphics.ItemDraw controller = game.lastFrame().items.get(0);
        // Adding 8 aims at the middle of the 16-pixel icon. Button 0 is a left click and 1 a right
        // click, and clickScreen reports true when the click was handled.
        assertTrue(game.clickScreen(controller.x() + 8, controller.y() + 8, 0));
        assertTrue(game.clickScreen(controller.x() + 8, controller.y() + 8, 1));
        assertEquals(2, Jei.SHOWN.size());
        assertEquals(RecipeIngredientRole.OUTPUT, Jei.SHOWN.get(0).getRole());
        assertEquals(RecipeIngredientRole.INPUT, Jei.SHOWN.get(1).getRole());
        for (Jei.Focus<?> focus : Jei.SHOWN) {
            assertEquals(ModBlocks.ARBOR_CONTROLLER_ITEM.get(), ((ItemStack) focus.value()).getItem());
        }
        assertInstanceOf(ArborBlueprintScreen.class, game.minecraft().screen);
    }
}
