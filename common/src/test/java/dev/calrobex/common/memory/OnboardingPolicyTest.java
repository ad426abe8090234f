/*
 * Checks two onboarding rules: when the help tip is shown at startup or on entering a world, and
 * how a migration opportunity id is added to the handled list.
 */
package dev.calrobex.common.memory;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class OnboardingPolicyTest {
    @Test
    void helpTipShowsOnlyInTheFirstTwoSessionsBeforeAnyHelpUse() {
        // The tip needs the flag on, a session count of at most 2 and no recorded help use;
        // session 3 or one use hides it.
        assertTrue(HelpTipPolicy.shouldShowAtStartup(true, 1, 0));
        assertTrue(HelpTipPolicy.shouldShowAtStartup(true, 2, 0));
        assertFalse(HelpTipPolicy.shouldShowAtStartup(true, 3, 0));
        assertFalse(HelpTipPolicy.shouldShowAtStartup(true, 1, 1));
        assertFalse(HelpTipPolicy.shouldShowAtStartup(false, 1, 0));

        // World entry follows the same limits as startup.
        assertTrue(HelpTipPolicy.shouldShowAtWorldEntry(true, 2, 0));
        assertFalse(HelpTipPolicy.shouldShowAtWorldEntry(true, 3, 0));
        assertFalse(HelpTipPolicy.shouldShowAtWorldEntry(true, 1, 1));
        assertFalse(HelpTipPolicy.shouldShowAtWorldEntry(false, 1, 0));
    }

    @Test
    void migrationOpportunityIsMarkedHandledOnce() {
        // A new id is appended, and marking an id already present leaves the list as it was.
        List<String> handled = MigrationOpportunity.markHandled(List.of("a"), "b");
        assertEquals(List.of("a", "b"), handled);
        assertEquals(List.of("a", "b"), MigrationOpportunity.markHandled(handled, "a"));
    }
}
