/*
 * Checks how RuntimeConflictTracker turns repeated key presses, each with the set of actions that
 * really ran, into a reported RuntimeConflict. Each observe call counts evidence for one key,
 * context and candidate set, keyed by ConflictGroup.identity. A conflict is reported once the
 * count for its kind of evidence is reached. Afterwards markNotified, ignore and clearIgnored
 * control whether it is reported again.
 */
package dev.calrobex.common.keybind;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import static dev.calrobex.common.context.InputContext.WORLD;
import static dev.calrobex.common.keybind.ConflictGroupingTest.entry;
import static org.junit.jupiter.api.Assertions.*;

class RuntimeConflictTrackerTest {
    private static final String KEY = "key.keyboard.g";
    private final KeybindEntry a = entry(KEY, "key.test.a", WORLD);
    private final KeybindEntry b = entry(KEY, "key.test.b", WORLD);
    /**
     * Candidates are given out of order on purpose, since the report and the identity both use
     * them sorted as a, b.
     */
    private final List<KeybindEntry> candidates = List.of(b, a);
    private final String identity = ConflictGroup.identity(KEY, WORLD, List.of(a, b));
    private final RuntimeConflictTracker tracker = new RuntimeConflictTracker();

    /**
     * One key press in which only a ran, with no separate evidence kind.
     */
    private Optional<RuntimeConflict> onlyAExecuted() {
        return tracker.observe(KEY, WORLD, candidates, Set.of(a.nativeReference()), 1L);
    }

    @Test
    void reportsAProvenLossOnTheThirdNativeObservationUntilNotified() {
        // The first two presses only count, and the third reports: b is the lost action, the loss
        // is proven and the severity CRITICAL.
        assertTrue(onlyAExecuted().isEmpty());
        assertTrue(onlyAExecuted().isEmpty());
        RuntimeConflict conflict = onlyAExecuted().orElseThrow();

        assertEquals(identity, conflict.identity());
        assertEquals(List.of(a, b), conflict.candidates());
        assertEquals(List.of(b), conflict.lost());
        assertTrue(conflict.provenLoss());
        assertEquals(ConflictSeverity.CRITICAL, conflict.severity());
        assertEquals(3, conflict.occurrenceCount());

        // Once notified, further presses of the same group stay silent.
        tracker.markNotified(identity);
        assertTrue(onlyAExecuted().isEmpty());
    }

    @Test
    void noEvidenceOrAllActionsExecutedDoesNotCount() {
        // A press with no executed actions is not evidence.
        assertTrue(tracker.observe(KEY, WORLD, candidates, Set.of(), 1L).isEmpty());
        onlyAExecuted();
        onlyAExecuted();
        Set<String> both = Set.of(a.nativeReference(), b.nativeReference());
        // A press where both actions ran starts the count over, so three more single-action
        // presses are needed before a report.
        assertTrue(tracker.observe(KEY, WORLD, candidates, both, 1L).isEmpty());
        assertTrue(onlyAExecuted().isEmpty());
        assertTrue(onlyAExecuted().isEmpty());
        assertTrue(onlyAExecuted().isPresent());
        // Screen-handled evidence with one candidate leaves nothing that could conflict.
        assertTrue(tracker.observe(KEY, WORLD, List.of(a), Set.of(), RuntimeEvidence.SCREEN_HANDLED, 1L).isEmpty());
    }

    @Test
    void adapterEvidenceReportsAtOnceAndScreenEvidenceOnTheSecondTime() {
        Set<String> onlyA = Set.of(a.nativeReference());
        // Adapter-confirmed evidence reports on its first observation.
        assertTrue(tracker.observe(KEY, WORLD, candidates, onlyA, RuntimeEvidence.NATIVE_ADAPTER_CONFIRMED, 1L)
                .isPresent());

        String other = "key.keyboard.h";
        List<KeybindEntry> onH = List.of(entry(other, "key.test.c", WORLD), entry(other, "key.test.d", WORLD));
        // Screen-handled evidence with two candidates reports on the second press, as HIGH and
        // without proven loss.
        assertTrue(tracker.observe(other, WORLD, onH, Set.of(), RuntimeEvidence.SCREEN_HANDLED, 1L).isEmpty());
        RuntimeConflict screen = tracker.observe(other, WORLD, onH, Set.of(), RuntimeEvidence.SCREEN_HANDLED, 1L)
                .orElseThrow();
        assertFalse(screen.provenLoss());
        assertEquals(ConflictSeverity.HIGH, screen.severity());
    }

    @Test
    void ignoredConflictsStaySilentUntilCleared() {
        // Blank and null identities are dropped, and the ignored list comes back sorted and
        // holding three entries.
        tracker.restoreIgnored(Arrays.asList("z-old", "", null, "a-old"));
        tracker.ignore(identity);
        assertEquals(List.of("a-old", identity, "z-old"), tracker.ignoredIdentities());
        assertEquals(3, tracker.ignoredCount());
        // Four presses, more than the three needed, stay silent while the group is ignored.
        for (int i = 0; i < 4; i++) {
            assertTrue(onlyAExecuted().isEmpty());
        }

        tracker.clearIgnored();
        assertFalse(tracker.isIgnored(identity));
        assertEquals(0, tracker.ignoredCount());
        // After clearing, the count starts from zero, so presses made while ignored were not kept.
        assertTrue(onlyAExecuted().isEmpty());
        assertTrue(onlyAExecuted().isEmpty());
        assertTrue(onlyAExecuted().isPresent());
    }
}
