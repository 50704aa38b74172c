/*
 * Checks that JEI discovers exactly one plugin, DeepBoreJeiPlugin with uid deepbore:jei_plugin.
 * The plugin's static runtime must be the same object as JEI's while JEI runs, null after
 * Jei.stop(), and set again after a new world starts.
 */
package dev.melriria.deepbore.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import mezz.jei.api.IModPlugin;

import org.junit.jupiter.api.Test;

import standin.Game;
import standin.Jei;

class JeiPluginTest {

    @Test
    void jeiFindsThePluginAndItKeepsTheRuntimeWhileJeiIsUp() {
        Game.start("jei");
        assertEquals(1, Jei.plugins().size());
        IModPlugin plugin = assertInstanceOf(DeepBoreJeiPlugin.class, Jei.plugins().get(0));
        assertEquals("deepbore:jei_plugin", plugin.getPluginUid().toString());
        assertNotNull(Jei.runtime());
        // assertSame checks identity, not just equality, with JEI's live runtime.
        assertSame(Jei.runtime(), DeepBoreJeiPlugin.getRuntime());

        Jei.stop();
        assertNull(DeepBoreJeiPlugin.getRuntime());
        // A new world brings JEI up again with a fresh runtime.
        Game.start("jei");
        assertNotNull(DeepBoreJeiPlugin.getRuntime());
        assertSame(Jei.runtime(), DeepBoreJeiPlugin.getRuntime());
    }
}
