/*
 * Checks how bindings that share a key are classified pair by pair and then merged into conflict
 * groups, and how a KeybindSnapshot counts them. ConflictClassifier.classify yields one conflict
 * per pair on a key. ConflictGrouper, or the snapshot, merges these into groups that carry a kind,
 * a status, a context and the actions sorted by translation key.
 */
package dev.calrobex.common.keybind;

import dev.calrobex.common.context.InputContext;
import org.junit.jupiter.api.Test;

import java.util.List;

import static dev.calrobex.common.context.InputContext.*;
import static org.junit.jupiter.api.Assertions.*;

class ConflictGroupingTest {
    /**
     * Creates an entry of mod "test" in one shared category, using the action both as translation
     * key and as the last argument.
     */
    static KeybindEntry entry(String key, String action, InputContext context) {
        return new KeybindEntry(key, action, "key.categories.test", "test", context, action);
    }

    /**
     * Flattens each group to one comparable line of key, kind, status, context and action names.
     */
    static List<String> describe(List<ConflictGroup> groups) {
        return groups.stream().map(group -> group.key() + " " + group.kind() + " " + group.status() + " "
                + group.context() + " " + group.actions().stream().map(KeybindEntry::translationKey).toList()).toList();
    }

    @Test
    void classifiesAndGroupsAMadeUpBindingList() {
        // Here g has two WORLD actions and h a WORLD and a SCREEN action. On t a text-input action
        // meets a WORLD action. Two actions sit on the unknown key, and j has two WORLD actions
        // plus one UNIVERSAL action.
        List<KeybindEntry> entries = List.of(
                entry("key.keyboard.g", "key.test.b", WORLD),
                entry("key.keyboard.g", "key.test.a", WORLD),
                entry("key.keyboard.h", "key.test.c", WORLD),
                entry("key.keyboard.h", "key.test.d", SCREEN),
                entry("key.keyboard.t", "key.test.chat", TEXT_INPUT),
                entry("key.keyboard.t", "key.test.talk", WORLD),
                entry("key.keyboard.unknown", "key.test.u1", WORLD),
                entry("key.keyboard.unknown", "key.test.u2", WORLD),
                entry("key.keyboard.j", "key.test.x", WORLD),
                entry("key.keyboard.j", "key.test.y", WORLD),
                entry("key.keyboard.j", "key.test.z", UNIVERSAL));

        KeybindSnapshot snapshot = new KeybindSnapshot(entries, ConflictClassifier.classify(entries));

        // The six pairs are one each on g, h and t plus three on j; the two actions on the unknown
        // key form no pair.
        assertEquals(6, snapshot.conflicts().size());
        // Hard groups come first, ordered by key, then the text-safety group, then context-safe
        // ones. j's three actions form one group whose context is UNIVERSAL, and g lists a before
        // b even though b was given first.
        assertEquals(List.of(
                "key.keyboard.g HARD_CONFLICT POSSIBLE_OVERLAP WORLD [key.test.a, key.test.b]",
                "key.keyboard.j HARD_CONFLICT POSSIBLE_OVERLAP UNIVERSAL [key.test.x, key.test.y, key.test.z]",
                "key.keyboard.t TEXT_SAFETY_CONFLICT TEXT_PROTECTION TEXT_INPUT [key.test.chat, key.test.talk]",
                "key.keyboard.h CONTEXT_SAFE SAFE_OVERLAP WORLD [key.test.c, key.test.d]"),
                describe(snapshot.groups()));
        assertEquals(2, snapshot.count(ConflictKind.HARD_CONFLICT));
        assertEquals(1, snapshot.count(ConflictKind.CONTEXT_SAFE));
        assertEquals(1, snapshot.count(ConflictKind.TEXT_SAFETY_CONFLICT));
        assertEquals(new ConflictMetrics(11, 9, 4, 6, 4, 0, 0, 3, 1, 1, 2), snapshot.metrics());
    }

    @Test
    void aHardPairMakesTheWholeGroupHardWhileContextSafePairsStayApart() {
        // Here g holds two WORLD actions and one SCREEN action, while t holds a text-input action
        // and two WORLD actions.
        List<KeybindEntry> entries = List.of(
                entry("key.keyboard.g", "key.test.a", WORLD),
                entry("key.keyboard.g", "key.test.b", WORLD),
                entry("key.keyboard.g", "key.test.s", SCREEN),
                entry("key.keyboard.t", "key.test.chat", TEXT_INPUT),
                entry("key.keyboard.t", "key.test.x", WORLD),
                entry("key.keyboard.t", "key.test.y", WORLD));

        List<ConflictGroup> groups = ConflictGrouper.group(entries, ConflictClassifier.classify(entries));

        // The hard x/y pair on t pulls the text-input action into one hard group. On g the hard
        // group holds only a and b, while each WORLD action forms its own context-safe group with
        // s.
        assertEquals(List.of(
                "key.keyboard.g HARD_CONFLICT POSSIBLE_OVERLAP WORLD [key.test.a, key.test.b]",
                "key.keyboard.t HARD_CONFLICT POSSIBLE_OVERLAP TEXT_INPUT [key.test.chat, key.test.x, key.test.y]",
                "key.keyboard.g CONTEXT_SAFE SAFE_OVERLAP WORLD [key.test.a, key.test.s]",
                "key.keyboard.g CONTEXT_SAFE SAFE_OVERLAP WORLD [key.test.b, key.test.s]"),
                describe(groups));
    }

    @Test
    void onlyEntriesSharingAKeyCanBeClassified() {
        // Two entries on different keys are rejected with IllegalArgumentException instead of
        // yielding a conflict.
        assertThrows(IllegalArgumentException.class, () -> ConflictClassifier.classify(
                entry("key.keyboard.g", "key.test.a", WORLD), entry("key.keyboard.h", "key.test.b", WORLD)));
    }
}
