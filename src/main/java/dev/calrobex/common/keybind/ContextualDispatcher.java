/*
 * Decides which bound actions a key press may reach in the current input context. The constructor
 * builds an immutable index from each key to its bound entries. evaluate filters a key's entries
 * by context eligibility and an optional activity predicate, and classifies the survivors against
 * each other. It also reports whether global input should be suppressed. suggestions runs evaluate
 * on a fresh index built from the caller's entries to pick free keys from a fixed candidate list.
 */
package dev.calrobex.common.keybind;

import dev.calrobex.common.context.InputContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class ContextualDispatcher {
    /**
     * Keys that suggestions tests, in this order; the result keeps the same order.
     */
    private static final List<String> SUGGESTED_KEYS = List.of(
            "key.keyboard.v",
            "key.keyboard.g",
            "key.keyboard.b",
            "key.keyboard.h",
            "key.keyboard.r",
            "key.keyboard.t",
            "key.keyboard.y",
            "key.keyboard.u",
            "key.keyboard.j",
            "key.keyboard.k",
            "key.keyboard.m",
            "key.keyboard.n",
            "key.mouse.4"
    );

    /**
     * Holds no unbound entries. The map and every list in it are unmodifiable after construction.
     */
    private final Map<String, List<KeybindEntry>> byKey;

    public ContextualDispatcher(List<KeybindEntry> entries) {
        Map<String, List<KeybindEntry>> index = new HashMap<>();
        for (KeybindEntry entry : entries) {
            if (InputKeyPolicy.isUnbound(entry.key())) continue;
            index.computeIfAbsent(entry.key(), ignored -> new ArrayList<>()).add(entry);
        }
        index.replaceAll((key, value) -> List.copyOf(value));
        byKey = Map.copyOf(index);
    }

    public DispatchDecision evaluate(String key, InputContext context) {
        return evaluate(key, context, ignored -> true);
    }

    public DispatchDecision evaluate(
            String key,
            InputContext context,
            Predicate<KeybindEntry> actionIsActive
    ) {
        // A key with no bindings gives empty candidate lists and no conflicts.
        List<KeybindEntry> registered = byKey.getOrDefault(key, List.of());
        List<KeybindEntry> eligible = registered.stream()
                .filter(entry -> isEligible(entry.context(), context))
                .filter(actionIsActive)
                .toList();
        // Suppression is true only when the key has registered actions, none of them is eligible,
        // and the context is not TEXT_INPUT. A key bound only in another non-universal context,
        // pressed outside text input, gives true. The same press in TEXT_INPUT gives false.
        return new DispatchDecision(
                key,
                context,
                registered,
                eligible,
                ConflictClassifier.classify(eligible),
                !registered.isEmpty() && eligible.isEmpty() && context != InputContext.TEXT_INPUT
        );
    }

    public List<String> suggestions(
            InputContext context,
            List<KeybindEntry> entries,
            KeybindEntry moving
    ) {
        return suggestions(context, entries, moving, ignored -> true);
    }

    public List<String> suggestions(
            InputContext context,
            List<KeybindEntry> entries,
            KeybindEntry moving,
            Predicate<KeybindEntry> actionIsActive
    ) {
        // The index is built from the passed entries, not this instance's, so the suggestions
        // reflect the caller's current bindings.
        ContextualDispatcher current = new ContextualDispatcher(entries);
        // A key qualifies when no action is eligible on it, since allMatch on an empty stream is
        // true, or when the only eligible action is the one being moved. That lets the moving
        // action's own key be offered again.
        return SUGGESTED_KEYS.stream()
                .filter(key -> current.evaluate(key, context, actionIsActive)
                        .eligibleCandidates()
                        .stream()
                        .allMatch(entry -> sameAction(entry, moving)))
                .toList();
    }

    /**
     * TEXT_INPUT makes nothing eligible, not even UNIVERSAL actions. Otherwise UNIVERSAL matches
     * every context, and any other context needs an exact match.
     */
    public static boolean isEligible(InputContext actionContext, InputContext currentContext) {
        if (currentContext == InputContext.TEXT_INPUT) return false;
        if (actionContext == InputContext.UNIVERSAL) return true;
        return actionContext == currentContext;
    }

    /**
     * Matches on mod id and translation key only, so the moving action counts as itself whichever
     * key it is bound to.
     */
    private static boolean sameAction(KeybindEntry first, KeybindEntry second) {
        return first.modId().equals(second.modId())
                && first.translationKey().equals(second.translationKey());
    }
}
