/*
 * Keeps mutable state per conflict identity and turns repeated observations into reports. observe
 * counts occurrences and resets the count when native evidence shows that every candidate ran.
 * Once the count reaches the threshold for its evidence kind, it returns a report on each further
 * qualifying observation until the identity is marked notified or ignored. ignore, restoreIgnored
 * and clearIgnored manage suppression, and prune drops stale state that isn't ignored.
 */
package dev.calrobex.common.keybind;

import dev.calrobex.common.context.InputContext;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** Tracks repeated runtime observations of keybind conflicts and decides when to report them. */
public final class RuntimeConflictTracker {
    /**
     * Occurrences needed before a report, by evidence kind: plain native consumption needs 3,
     * adapter-confirmed needs 1, screen handling needs 2.
     */
    private static final int NATIVE_CONFIRMATION_ATTEMPTS = 3;
    private static final int ADAPTER_CONFIRMATION_ATTEMPTS = 1;
    private static final int SCREEN_CONFIRMATION_ATTEMPTS = 2;
    /**
     * Entries are created by observe, ignore, restoreIgnored or markNotified and removed only by
     * prune or clear.
     */
    private final Map<String, State> states = new HashMap<>();

    /** Treats any executed reference as native consumption evidence, none as no evidence. */
    public Optional<RuntimeConflict> observe(String key,
                                             InputContext context,
                                             List<KeybindEntry> candidates,
                                             Set<String> executedReferences,
                                             long now) {
        // An empty executed set maps to NONE, so the call returns empty without touching any
        // state.
        RuntimeEvidence evidence = executedReferences.isEmpty()
            ? RuntimeEvidence.NONE
            : RuntimeEvidence.NATIVE_CONSUMPTION;
        return observe(key, context, candidates, executedReferences, evidence, now);
    }

    /** Reports a conflict once its evidence has repeated often enough for the evidence kind. */
    public Optional<RuntimeConflict> observe(String key,
                                             InputContext context,
                                             List<KeybindEntry> candidates,
                                             Set<String> executedReferences,
                                             RuntimeEvidence evidence,
                                             long now) {
        // A single candidate is no conflict, and without evidence nothing is recorded.
        if (candidates.size() < 2 || evidence == RuntimeEvidence.NONE) {
            return Optional.empty();
        }
        // Sorting by translation key makes the same candidates, given in any order, yield the same
        // list for identity and for the report.
        List<KeybindEntry> ordered = candidates.stream()
            .sorted(Comparator.comparing(KeybindEntry::translationKey))
            .toList();
        String identity = ConflictGroup.identity(key, context, ordered);
        State state = states.computeIfAbsent(identity, ignored -> new State());
        // Refreshed on every observation past the guard, so prune keeps conflicts that are still
        // being seen.
        state.lastSeenEpochMillis = now;
        List<KeybindEntry> executed = ordered.stream()
            .filter(entry -> executedReferences.contains(entry.nativeReference()))
            .toList();
        boolean nativeEvidence = evidence == RuntimeEvidence.NATIVE_CONSUMPTION
            || evidence == RuntimeEvidence.NATIVE_ADAPTER_CONFIRMED;
        // Every candidate ran, so nothing was lost: the streak resets to zero and later losses
        // must build the count up again.
        if (nativeEvidence && executed.size() == ordered.size()) {
            state.occurrences = 0;
            state.confidence = RuntimeConfidence.OBSERVED;
            return Optional.empty();
        }
        // Loss is proven only when native evidence shows some but not all candidates ran. If
        // native evidence shows none ran, the occurrence is counted but the call returns empty.
        boolean provenLoss = nativeEvidence && !executed.isEmpty() && executed.size() < ordered.size();
        state.occurrences++;
        // Screen evidence gives SUSPECTED on the first occurrence and CONFIRMED from the second;
        // any other evidence gives CONFIRMED at once.
        state.confidence = evidence == RuntimeEvidence.SCREEN_HANDLED
            ? state.occurrences >= 2 ? RuntimeConfidence.CONFIRMED : state.occurrences == 2 ? RuntimeConfidence.LIKELY : RuntimeConfidence.SUSPECTED
            : RuntimeConfidence.CONFIRMED;
        if (nativeEvidence && !provenLoss) {
            return Optional.empty();
        }
        // Example: with NATIVE_CONSUMPTION and a partial execution, the first two observations
        // return empty and the third returns a report.
        int requiredOccurrences = evidence == RuntimeEvidence.NATIVE_ADAPTER_CONFIRMED
            ? ADAPTER_CONFIRMATION_ATTEMPTS
            : evidence == RuntimeEvidence.NATIVE_CONSUMPTION
                ? NATIVE_CONFIRMATION_ATTEMPTS
                : SCREEN_CONFIRMATION_ATTEMPTS;
        if (nativeEvidence && state.occurrences < requiredOccurrences) {
            return Optional.empty();
        }
        // Screen-handled conflicts skip the native checks above and report from their second
        // occurrence without proven loss.
        if (evidence == RuntimeEvidence.SCREEN_HANDLED && state.occurrences < SCREEN_CONFIRMATION_ATTEMPTS) {
            return Optional.empty();
        }
        // Checked after counting, so suppressed identities still build up occurrences and refresh
        // their timestamp.
        if (state.ignored || state.notified) {
            return Optional.empty();
        }
        // The lost entries are the candidates not in executed, kept in key order.
        List<KeybindEntry> lost = provenLoss
            ? ordered.stream().filter(entry -> !executed.contains(entry)).toList()
            : List.of();
        // Proven loss is CRITICAL and screen-only evidence is HIGH; the report carries the running
        // occurrence count.
        return Optional.of(new RuntimeConflict(identity, key, context, ordered, executed, lost,
            provenLoss, RuntimeConfidence.CONFIRMED, provenLoss ? ConflictSeverity.CRITICAL : ConflictSeverity.HIGH,
            evidence, state.occurrences, now));
    }

    /**
     * Creates state for an identity that was never observed, so it can be suppressed ahead of
     * time.
     */
    public void ignore(String identity) {
        State state = states.computeIfAbsent(identity, ignored -> new State());
        state.ignored = true;
        state.lastSeenEpochMillis = System.currentTimeMillis();
    }

    /** Marks the given identities as ignored, skipping null or blank ones. */
    public void restoreIgnored(Iterable<String> identities) {
        for (String identity : identities) {
            if (identity != null && !identity.isBlank()) {
                // Restored states keep a last-seen time of zero, so once un-ignored they fall
                // below any positive prune cutoff.
                states.computeIfAbsent(identity, ignored -> new State()).ignored = true;
            }
        }
    }

    public int ignoredCount() {
        return (int) states.values().stream().filter(state -> state.ignored).count();
    }

    public List<String> ignoredIdentities() {
        return states.entrySet().stream().filter(entry -> entry.getValue().ignored)
            .map(Map.Entry::getKey).sorted().toList();
    }

    /** Un-ignores every identity and resets its tracking state. */
    public void clearIgnored() {
        // Only ignored states are reset; identities that are notified but not ignored stay
        // notified.
        states.values().forEach(state -> {
            if (state.ignored) {
                state.ignored = false;
                state.notified = false;
                state.occurrences = 0;
                state.confidence = RuntimeConfidence.OBSERVED;
            }
        });
    }

    /**
     * Stops further reports for this identity until the state is pruned or cleared, or until
     * clearIgnored runs while it is also ignored.
     */
    public void markNotified(String identity) {
        State state = states.computeIfAbsent(identity, ignored -> new State());
        state.notified = true;
        state.lastSeenEpochMillis = System.currentTimeMillis();
    }

    public boolean isIgnored(String identity) {
        State state = states.get(identity);
        return state != null && state.ignored;
    }

    public void prune(long now, long maxAgeMillis) {
        // A negative age counts as zero, and ignored states are kept whatever their age. Example:
        // now 10000 with max age 3000 removes states last seen before 7000.
        long cutoff = now - Math.max(0L, maxAgeMillis);
        states.entrySet().removeIf(entry -> !entry.getValue().ignored
            && entry.getValue().lastSeenEpochMillis < cutoff);
    }

    public void clear() {
        states.clear();
    }

    /**
     * Mutable counters and flags for one identity, shared across observe, ignore and markNotified
     * calls.
     */
    private static final class State {
        private int occurrences;
        private boolean notified;
        private boolean ignored;
        private RuntimeConfidence confidence = RuntimeConfidence.OBSERVED;
        private long lastSeenEpochMillis;
    }
}
