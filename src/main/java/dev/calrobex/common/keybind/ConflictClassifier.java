/*
 * Finds every pair of bound entries that share a key and labels each pair by how their input
 * contexts interact. The list overload buckets entries by key and skips unbound ones. It sorts
 * each bucket by translation key and passes each pair to the two-entry overload.
 */
package dev.calrobex.common.keybind;

import dev.calrobex.common.context.InputContext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConflictClassifier {
    private ConflictClassifier() {}

    /**
     * Pairs are emitted left to right after sorting, so entries A, B and C on one key give A-B,
     * A-C and B-C. A key held by only one entry gives nothing. Keys come out in HashMap order,
     * which is not fixed, and the returned list is unmodifiable.
     */
    public static List<ConflictFinding> classify(List<KeybindEntry> entries) {
        Map<String, List<KeybindEntry>> byKey = new HashMap<>();
        for (KeybindEntry entry : entries) {
            if (InputKeyPolicy.isUnbound(entry.key())) continue;
            byKey.computeIfAbsent(entry.key(), ignored -> new ArrayList<>()).add(entry);
        }
        List<ConflictFinding> findings = new ArrayList<>();
        for (List<KeybindEntry> sameKey : byKey.values()) {
            sameKey.sort(Comparator.comparing(KeybindEntry::translationKey));
            for (int left = 0; left < sameKey.size(); left++) {
                for (int right = left + 1; right < sameKey.size(); right++) {
                    KeybindEntry first = sameKey.get(left);
                    KeybindEntry second = sameKey.get(right);
                    findings.add(new ConflictFinding(first, second, classify(first, second)));
                }
            }
        }
        return List.copyOf(findings);
    }

    public static ConflictKind classify(KeybindEntry first, KeybindEntry second) {
        // Callers must pass pairs that are already grouped by key; the list overload always does.
        if (!first.key().equals(second.key())) {
            throw new IllegalArgumentException("Only entries sharing a key can be classified");
        }
        // Text input is checked first, so a TEXT_INPUT entry paired even with a UNIVERSAL one
        // yields TEXT_SAFETY_CONFLICT rather than HARD_CONFLICT.
        if (first.context() == InputContext.TEXT_INPUT || second.context() == InputContext.TEXT_INPUT) {
            return ConflictKind.TEXT_SAFETY_CONFLICT;
        }
        if (first.context() == second.context()
                || first.context() == InputContext.UNIVERSAL
                || second.context() == InputContext.UNIVERSAL) {
            return ConflictKind.HARD_CONFLICT;
        }
        return ConflictKind.CONTEXT_SAFE;
    }
}
