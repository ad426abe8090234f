/*
 * Checks that ContextualDispatcher picks, for a key pressed in a given input context, which
 * registered actions may run, and when it reports a hard conflict or asks for the key to be kept
 * from the game. It also checks that its key suggestions for one action skip keys held by other
 * actions that are eligible in that context, optionally narrowed by a predicate.
 */
package dev.calrobex.common.keybind;

import org.junit.jupiter.api.Test;

import java.util.List;

import static dev.calrobex.common.context.InputContext.*;
import static dev.calrobex.common.keybind.ConflictGroupingTest.entry;
import static org.junit.jupiter.api.Assertions.*;

class ContextualDispatcherTest {
    private final KeybindEntry walk = entry("key.keyboard.g", "key.test.walk", WORLD);
    private final KeybindEntry zoom = entry("key.keyboard.h", "key.test.zoom", UNIVERSAL);
    private final KeybindEntry sort = entry("key.keyboard.b", "key.test.sort", SCREEN);

    @Test
    void evaluatesEligibleActionsByContext() {
        KeybindEntry zoomOnG = entry("key.keyboard.g", "key.test.zoom", UNIVERSAL);
        ContextualDispatcher dispatcher = new ContextualDispatcher(List.of(walk, zoomOnG, sort));

        // In WORLD both the WORLD action and the UNIVERSAL action on g are eligible, which counts
        // as a hard conflict, but input is not suppressed.
        DispatchDecision world = dispatcher.evaluate("key.keyboard.g", WORLD);
        assertEquals(List.of(walk, zoomOnG), world.eligibleCandidates());
        assertTrue(world.hasHardConflict());
        assertFalse(world.suppressGlobalInput());

        // In SCREEN only the UNIVERSAL action stays eligible.
        assertEquals(List.of(zoomOnG), dispatcher.evaluate("key.keyboard.g", SCREEN).eligibleCandidates());

        // b is registered only for a SCREEN action, so in WORLD it has a candidate but no eligible
        // one. That case alone asks for global input to be suppressed.
        DispatchDecision screenKeyInWorld = dispatcher.evaluate("key.keyboard.b", WORLD);
        assertEquals(List.of(sort), screenKeyInWorld.registeredCandidates());
        assertTrue(screenKeyInWorld.eligibleCandidates().isEmpty());
        assertTrue(screenKeyInWorld.suppressGlobalInput());

        // While typing, even the UNIVERSAL action on g is not eligible, and input is not
        // suppressed, so the typed character is not swallowed.
        DispatchDecision typing = dispatcher.evaluate("key.keyboard.g", TEXT_INPUT);
        assertTrue(typing.eligibleCandidates().isEmpty());
        assertFalse(typing.suppressGlobalInput());

        // A key with no registered action is never suppressed.
        assertFalse(dispatcher.evaluate("key.keyboard.x", WORLD).suppressGlobalInput());
    }

    @Test
    void suggestionsLeaveOutKeysOfOtherEligibleActions() {
        KeybindEntry moving = entry("key.keyboard.v", "key.test.map", WORLD);
        List<KeybindEntry> entries = List.of(moving, walk, zoom, sort);
        // Built with no entries, since suggestions use the list passed to each call.
        ContextualDispatcher dispatcher = new ContextualDispatcher(List.of());

        // The action's own key v is offered, as are b, held only by a SCREEN action, and the free
        // mouse button 4. g and h are left out because WORLD and UNIVERSAL actions hold them.
        List<String> keys = dispatcher.suggestions(WORLD, entries, moving);
        assertTrue(keys.containsAll(List.of("key.keyboard.v", "key.keyboard.b", "key.mouse.4")), keys::toString);
        assertFalse(keys.contains("key.keyboard.g"));
        assertFalse(keys.contains("key.keyboard.h"));

        // With walk treated as inactive its key g becomes free, while h stays taken by zoom.
        List<String> walkInactive = dispatcher.suggestions(WORLD, entries, moving, action -> !action.equals(walk));
        assertTrue(walkInactive.contains("key.keyboard.g"));
        assertFalse(walkInactive.contains("key.keyboard.h"));
    }
}
