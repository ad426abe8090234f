/*
 * Builds a migration plan that carries key assignments from a stored profile onto the current
 * keybind list. Stored bindings and current entries are indexed by mod id plus translation key,
 * and the stored identities are walked in sorted order. Each one is matched to a current entry and
 * skipped if it is unchanged or not importable. Otherwise it is applied to a simulated copy of the
 * current list so that hard conflicts can be recounted. The result carries the matched, unmatched,
 * manually changed and rejected counts, plus the hard-conflict counts before and after.
 */
package dev.calrobex.common.memory;

import dev.calrobex.common.importing.ImportedKeyName;
import dev.calrobex.common.keybind.ConflictClassifier;
import dev.calrobex.common.keybind.ConflictFinding;
import dev.calrobex.common.keybind.ConflictGrouper;
import dev.calrobex.common.keybind.ConflictKind;
import dev.calrobex.common.keybind.KeybindEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MigrationPlanner {

    /**
     * Automatic planning: an import that would push the hard-conflict count above the starting
     * count is rejected and counted.
     */
    public MigrationPlan plan(ProfileMatch match, List<KeybindEntry> currentEntries) {
        return plan(match, currentEntries, true);
    }

    /**
     * Same planning, but imports are kept even when they add hard conflicts, so the rejected count
     * stays zero.
     */
    public MigrationPlan planManualImport(ProfileMatch match, List<KeybindEntry> currentEntries) {
        return plan(match, currentEntries, false);
    }

    private MigrationPlan plan(ProfileMatch match, List<KeybindEntry> currentEntries, boolean rejectNewHardConflicts) {
        // If a profile holds two bindings with the same mod id and translation key, the later one
        // in list order wins.
        Map<BindingIdentity, StoredBinding> previous = new HashMap<>();
        for (StoredBinding binding : match.profile().bindings()) {
            previous.put(new BindingIdentity(binding.modId(), binding.translationKey()), binding);
        }

        Map<BindingIdentity, KeybindEntry> current = new HashMap<>();
        // Groups current entries by translation key alone, across mods, for the fallback match
        // when the mod id differs.
        Map<String, List<KeybindEntry>> currentByAction = new HashMap<>();
        for (KeybindEntry entry : currentEntries) {
            current.put(new BindingIdentity(entry.modId(), entry.translationKey()), entry);
            currentByAction.computeIfAbsent(entry.translationKey(), ignored -> new ArrayList<>()).add(entry);
        }

        List<BindingIdentity> identities = new ArrayList<>(previous.keySet());
        // Sorting by mod id, then translation key, fixes the walk order independent of HashMap
        // order. That order decides the import order and which conflicting import meets the
        // conflict check first.
        identities.sort(Comparator.comparing(BindingIdentity::modId).thenComparing(BindingIdentity::translationKey));

        List<BindingImport> imports = new ArrayList<>();
        Set<BindingIdentity> exact = new HashSet<>();
        int manuallyChanged = 0;
        int conflictRejected = 0;
        // Accepted imports accumulate here, so each later candidate is checked against all earlier
        // ones.
        List<KeybindEntry> simulated = new ArrayList<>(currentEntries);
        // A fixed baseline: candidates are compared with this starting count, not the running one.
        // If an import lowers the count from 2 to 1, a later candidate that brings it back to 2 is
        // still accepted.
        int conflictsBefore = hardConflictCount(simulated);

        for (BindingIdentity identity : identities) {
            StoredBinding stored = previous.get(identity);
            KeybindEntry currentEntry = current.get(identity);
            // Accept a translation key match only when it is unique now;
            // ambiguous actions are skipped instead of importing the wrong binding.
            if (currentEntry == null) {
                List<KeybindEntry> sameAction = currentByAction.get(identity.translationKey());
                if (sameAction != null && sameAction.size() == 1) {
                    currentEntry = sameAction.get(0);
                    // The unique same-key entry is left alone when the stored profile also has a
                    // binding with that exact identity, because that binding claims it directly.
                    if (previous.containsKey(new BindingIdentity(currentEntry.modId(), currentEntry.translationKey()))) {
                        continue;
                    }
                }
            }
            if (currentEntry == null) {
                continue;
            }
            BindingIdentity currentIdentity = new BindingIdentity(currentEntry.modId(), currentEntry.translationKey());
            // Each current entry is claimed at most once, and a second stored binding reaching it
            // through the fallback is dropped. Claimed entries count as matched even if the checks
            // below skip the import.
            if (!exact.add(currentIdentity)) {
                continue;
            }
            // Matched but not imported when the stored key fails the import-name check or already
            // equals the current key.
            if (!isImportableKey(stored.key()) || stored.key().equals(currentEntry.key())) {
                continue;
            }
            List<KeybindEntry> candidate = replace(simulated, currentIdentity, stored.key());
            int candidateConflicts = hardConflictCount(candidate);
            if (rejectNewHardConflicts && candidateConflicts > conflictsBefore) {
                conflictRejected++;
                continue;
            }
            simulated = candidate;
            // Counts imports that overwrite a key the user had changed from its default.
            if (!currentEntry.key().equals(currentEntry.defaultKey())) {
                manuallyChanged++;
            }
            imports.add(new BindingImport(
                    currentEntry.modId(), currentEntry.translationKey(), currentEntry.key(), stored.key()));
        }
        // Unmatched counts are stored bindings left unclaimed and current identities left
        // unclaimed. For example, 10 stored, 12 current and 8 matched give 2 and 4.
        return new MigrationPlan(match, exact.size(), imports, previous.size() - exact.size(),
                current.size() - exact.size(), manuallyChanged, conflictRejected, conflictsBefore,
                hardConflictCount(simulated));
    }

    /**
     * Returns a new list in which the entry with the given identity is rebuilt with the new key
     * and all its other fields kept. The input list is not modified, so a rejected candidate is
     * simply discarded.
     */
    private static List<KeybindEntry> replace(List<KeybindEntry> entries, BindingIdentity identity, String key) {
        List<KeybindEntry> result = new ArrayList<>(entries.size());
        for (KeybindEntry entry : entries) {
            if (entry.modId().equals(identity.modId()) && entry.translationKey().equals(identity.translationKey())) {
                result.add(new KeybindEntry(
                        key, entry.defaultKey(), entry.translationKey(), entry.category(), entry.modId(),
                        entry.context(), entry.nativeReference()));
            } else {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Counts conflict groups of kind HARD_CONFLICT, not individual findings.
     */
    private static int hardConflictCount(List<KeybindEntry> entries) {
        List<ConflictFinding> findings = ConflictClassifier.classify(entries);
        return (int) ConflictGrouper.group(entries, findings).stream()
                .filter(group -> group.kind() == ConflictKind.HARD_CONFLICT)
                .count();
    }

    private static boolean isImportableKey(String key) {
        return ImportedKeyName.isValid(key);
    }

    private record BindingIdentity(String modId, String translationKey) {
    }
}
