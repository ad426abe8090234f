/*
 * Immutable record of the store saved as JSON. The compact constructor turns each null list into
 * an empty one and makes every list unmodifiable. empty() gives the first-run defaults, and
 * withImportPreferences returns a copy in which only the two import fields change.
 */
package dev.calrobex.common.memory;

import java.util.List;

/** Everything CONTROL Keybind keeps across the game instances of one user, saved as JSON. */
public record GlobalStoreDocument(
        int version,
        List<ProfileSnapshot> profiles,
        List<String> ignoredConflicts,
        boolean helpTipShown,
        boolean helpTipsEnabled,
        int onboardingSessions,
        int successfulHelpUses,
        List<String> handledMigrationOpportunities,
        boolean neverAskForImports,
        List<String> completedImportDestinations
) {
    public GlobalStoreDocument {
        // List.copyOf throws NullPointerException on a null element, so a saved list that holds a
        // null fails here.
        profiles = List.copyOf(profiles == null ? List.of() : profiles);
        ignoredConflicts = List.copyOf(ignoredConflicts == null ? List.of() : ignoredConflicts);
        handledMigrationOpportunities = List.copyOf(
                handledMigrationOpportunities == null ? List.of() : handledMigrationOpportunities);
        completedImportDestinations = List.copyOf(
                completedImportDestinations == null ? List.of() : completedImportDestinations);
    }

    public static GlobalStoreDocument empty() {
        return new GlobalStoreDocument(1, List.of(), List.of(), false, true, 0, 0, List.of(), false, List.of());
    }

    public GlobalStoreDocument withImportPreferences(boolean neverAsk, List<String> completed) {
        // completed passes through the compact constructor, so a null list becomes an empty one.
        return new GlobalStoreDocument(version, profiles, ignoredConflicts, helpTipShown, helpTipsEnabled,
                onboardingSessions, successfulHelpUses, handledMigrationOpportunities, neverAsk, completed);
    }
}
