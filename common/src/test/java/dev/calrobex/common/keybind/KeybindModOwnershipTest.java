/*
 * Checks how KeybindModOwnership.resolve picks the mod that owns a key binding. Its first form
 * works from the action name, the category and a set of loaded mod ids. Its other forms work from
 * a map of mod ids to display names and a trailing string, plus an optional map from actions to
 * mods. When no single mod can be told apart, it returns UNKNOWN.
 */
package dev.calrobex.common.keybind;

import org.junit.jupiter.api.Test;

import java.util.Map;
import java.util.Set;

import static dev.calrobex.common.keybind.KeybindModOwnership.UNKNOWN;
import static dev.calrobex.common.keybind.KeybindModOwnership.resolve;
import static org.junit.jupiter.api.Assertions.*;

class KeybindModOwnershipTest {
    @Test
    void resolvesStableNamespacesFirst() {
        // A loaded namespace in the action name wins over the category: sodium beats the jei
        // category. A category naming a loaded mod is used when the action namespace is not
        // loaded. "minecraft" and vanilla names such as key.hotbar.1 resolve to minecraft. Neither
        // source gives UNKNOWN.
        Set<String> loaded = Set.of("sodium", "jei");
        assertEquals("sodium", resolve("key.sodium.menu", "key.categories.jei", loaded));
        assertEquals("jei", resolve("key.other.show", "key.categories.jei", loaded));
        assertEquals("minecraft", resolve("key.minecraft.thing", "misc", loaded));
        assertEquals("minecraft", resolve("key.hotbar.1", "key.categories.inventory", loaded));
        assertEquals(UNKNOWN, resolve("key.other.show", "key.categories.misc", loaded));
    }

    @Test
    void fallsBackOnlyToUnambiguousNamesAndPrefixes() {
        Map<String, String> mods = Map.of("journeymap", "JourneyMap", "xaerominimap", "Xaero's Minimap",
                "xaeroworldmap", "Xaero's World Map");
        // The explicit action-to-mod map decides even when the trailing string names nothing.
        assertEquals("journeymap", resolve("key.jm.a", "cat", mods, Map.of("key.jm.a", "journeymap"), "Other"));
        // The trailing string is trimmed and then matched against the mod ids.
        assertEquals("journeymap", resolve("key.jm.a", "cat", mods, " journeymap "));
        // A display name shared by two ids cannot pick one mod, so the result is UNKNOWN.
        assertEquals(UNKNOWN, resolve("key.jm.a", "key.jm", Map.of("a", "Same", "b", "Same"), "Same"));
        assertEquals(UNKNOWN, resolve("key.jm.a", "key.journeymap", Map.of("x", "key.journeymap"), "key.journeymap"));
        // "xaeroworld" is a prefix of only one id, while "xaero" in the next case fits two and
        // stays UNKNOWN.
        assertEquals("xaeroworldmap", resolve("key.xaeroworld.a", "cat", mods, "Other"));
        // The word "journey" from gui.journey_open fits only the journeymap id.
        assertEquals("journeymap", resolve("gui.journey_open", "cat", mods, "Other"));
        assertEquals(UNKNOWN, resolve("key.xaero.zoom", "cat", mods, "Other"));
        // "jm" matches no id or name.
        assertEquals(UNKNOWN, resolve("key.jm.a", "cat", mods, "Other"));
    }
}
