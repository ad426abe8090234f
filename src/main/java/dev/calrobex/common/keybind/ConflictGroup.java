/*
 * Immutable record for a set of two or more actions sharing one key in one context, together with
 * its kind, severity and status. Groups come from the grouper or from a RuntimeConflict through
 * runtime(), and asManualRuntimeConflict() converts one back. withStatus copies a group with a new
 * status and severity.
 */
package dev.calrobex.common.keybind;

import dev.calrobex.common.context.InputContext;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public record ConflictGroup(
        String identity,
        String key,
        InputContext context,
        List<KeybindEntry> actions,
        ConflictKind kind,
        ConflictSeverity severity,
        ConflictStatus status
) {
    /**
     * The actions are copied into an unmodifiable list and fewer than two is rejected. A null or
     * blank identity or key throws IllegalArgumentException, while a null context, kind, severity
     * or status throws NullPointerException.
     */
    public ConflictGroup {
        identity = requireText(identity, "identity");
        key = requireText(key, "key");
        context = Objects.requireNonNull(context, "context");
        actions = List.copyOf(actions);
        if (actions.size() < 2) {
            throw new IllegalArgumentException("A conflict group needs at least two actions");
        }
        kind = Objects.requireNonNull(kind, "kind");
        severity = Objects.requireNonNull(severity, "severity");
        status = Objects.requireNonNull(status, "status");
    }

    /**
     * The action ids are sorted, so the same set of actions in any order gives the same string,
     * for example "key.keyboard.g|UNIVERSAL|a:key.x,b:key.y". Actions are told apart by mod id and
     * translation key only.
     */
    public static String identity(String key, InputContext context, List<KeybindEntry> actions) {
        String actionIds = actions.stream()
                .map(action -> action.modId() + ":" + action.translationKey())
                .sorted()
                .collect(Collectors.joining(","));
        return key + "|" + context.name() + "|" + actionIds;
    }

    /**
     * Runtime conflicts are always labelled HARD_CONFLICT. A proven loss makes the status
     * DEAD_ACTION, otherwise ACTIVE_CONFLICT.
     */
    public static ConflictGroup runtime(RuntimeConflict conflict) {
        ConflictStatus status = conflict.provenLoss()
                ? ConflictStatus.DEAD_ACTION
                : ConflictStatus.ACTIVE_CONFLICT;
        return new ConflictGroup(
                conflict.identity(),
                conflict.key(),
                conflict.context(),
                conflict.candidates(),
                ConflictKind.HARD_CONFLICT,
                conflict.severity(),
                status
        );
    }

    /**
     * Fills the remaining RuntimeConflict arguments with empty lists, false, OBSERVED confidence,
     * RuntimeEvidence.NONE and 0, and stamps it with the current wall-clock time.
     */
    public RuntimeConflict asManualRuntimeConflict() {
        return new RuntimeConflict(
                identity,
                key,
                context,
                actions,
                List.of(),
                List.of(),
                false,
                RuntimeConfidence.OBSERVED,
                severity,
                RuntimeEvidence.NONE,
                0,
                System.currentTimeMillis()
        );
    }

    public ConflictGroup withStatus(ConflictStatus replacementStatus, ConflictSeverity replacementSeverity) {
        return new ConflictGroup(identity, key, context, actions, kind, replacementSeverity, replacementStatus);
    }

    /**
     * Returns a new list sorted by translation key, then mod id. The stored actions keep the order
     * they were given in.
     */
    public List<KeybindEntry> sortedActions() {
        return actions.stream()
                .sorted(Comparator.comparing(KeybindEntry::translationKey)
                        .thenComparing(KeybindEntry::modId))
                .toList();
    }

    private static String requireText(String value, String field) {
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException(field + " must not be blank");
        }
        return value;
    }
}
