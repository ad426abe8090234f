/*
 * Immutable result of one dispatch evaluation: every action bound to the key, those eligible now,
 * the pairwise findings among the eligible ones, and the suppression flag.
 */
package dev.calrobex.common.keybind;

import dev.calrobex.common.context.InputContext;

import java.util.List;

public record DispatchDecision(
        String key,
        InputContext context,
        List<KeybindEntry> registeredCandidates,
        List<KeybindEntry> eligibleCandidates,
        List<ConflictFinding> conflicts,
        boolean suppressGlobalInput
) {
    public DispatchDecision {
        registeredCandidates = List.copyOf(registeredCandidates);
        eligibleCandidates = List.copyOf(eligibleCandidates);
        conflicts = List.copyOf(conflicts);
    }

    /**
     * True if any eligible pair is HARD_CONFLICT; CONTEXT_SAFE and TEXT_SAFETY_CONFLICT pairs do
     * not count.
     */
    public boolean hasHardConflict() {
        return conflicts.stream().anyMatch(
                finding -> finding.kind() == ConflictKind.HARD_CONFLICT
        );
    }
}
