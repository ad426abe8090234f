package dev.calrobex.common.keybind;

public record ConflictMetrics(
        int totalEntries,
        int assignedEntries,
        int keysWithMultipleBindings,
        int pairCount,
        int groupCount,
        int criticalCount,
        int highCount,
        int lowCount,
        int safeCount,
        int textSafetyCount,
        int deduplicatedPairs
) {
    /**
     * Counts the CRITICAL and HIGH groups only.
     */
    public int importantCount() {
        return criticalCount + highCount;
    }
}
