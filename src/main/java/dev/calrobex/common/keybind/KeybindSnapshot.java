/*
 * Immutable view of keybind entries and conflict findings, whose conflict groups and metrics are
 * derived through ConflictGrouper when not supplied.
 */
package dev.calrobex.common.keybind;

import java.util.List;

public record KeybindSnapshot(List<KeybindEntry> entries, List<ConflictFinding> conflicts,
    List<ConflictGroup> groups, ConflictMetrics metrics) {
    /**
     * Computes the groups here and passes null metrics so the compact constructor derives them.
     */
    public KeybindSnapshot(List<KeybindEntry> entries, List<ConflictFinding> conflicts) {
        this(entries, conflicts, ConflictGrouper.group(entries, conflicts), null);
    }

    public KeybindSnapshot {
        entries = List.copyOf(entries);
        conflicts = List.copyOf(conflicts);
        groups = List.copyOf(groups);
        // Derived from the copied lists, so the metrics match the record's contents.
        metrics = metrics == null ? ConflictGrouper.metrics(entries, conflicts, groups) : metrics;
    }

    /** Counts conflict groups, not individual findings. */
    public long count(ConflictKind kind) {
        return groups.stream().filter(group -> group.kind() == kind).count();
    }
}
