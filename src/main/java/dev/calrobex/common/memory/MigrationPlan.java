package dev.calrobex.common.memory;

import java.util.List;

/**
 * What importing a remembered profile would change, as counted by {@link MigrationPlanner}.
 *
 * @param unmatchedCurrentBindings current actions that the remembered profile does not name
 */
public record MigrationPlan(
        ProfileMatch match,
        int exactMatches,
        List<BindingImport> safeImports,
        int missingBindings,
        int unmatchedCurrentBindings,
        int manuallyChangedBindings,
        int conflictRejectedBindings,
        int hardConflictsBefore,
        int hardConflictsAfter
) {
    public MigrationPlan {
        // Copied unmodifiable. A null list or element throws here, where GlobalStoreDocument turns
        // null lists into empty ones.
        safeImports = List.copyOf(safeImports);
    }
}
