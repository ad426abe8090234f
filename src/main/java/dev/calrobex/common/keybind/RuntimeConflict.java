/*
 * Record for one runtime conflict report: the candidate bindings, which of them executed and which
 * were lost, plus confidence, severity, evidence and how often it was seen.
 */
package dev.calrobex.common.keybind;

import dev.calrobex.common.context.InputContext;

import java.util.List;

/** A runtime conflict scenario reported for one input key and context. */
public record RuntimeConflict(String identity,
                              String key,
                              InputContext context,
                              List<KeybindEntry> candidates,
                              List<KeybindEntry> executed,
                              List<KeybindEntry> lost,
                              boolean provenLoss,
                              RuntimeConfidence confidence,
                              ConflictSeverity severity,
                              RuntimeEvidence evidence,
                              int occurrenceCount,
                              long lastSeenEpochMillis) {
    /**
     * Copies into unmodifiable lists so later caller changes don't alter the report; List.copyOf
     * throws on a null list or element.
     */
    public RuntimeConflict {
        candidates = List.copyOf(candidates);
        executed = List.copyOf(executed);
        lost = List.copyOf(lost);
    }
}
