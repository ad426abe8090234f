/*
 * Turns pairwise findings into conflict groups and summary counts. group() buckets findings by
 * key. On each key, hard and text-safety findings are merged into connected components by a
 * union-find over (modId, translationKey), while each context-safe finding becomes its own
 * two-action group. Groups are then ordered by severity, key and identity. metrics() counts
 * entries, shared keys and group severities from the outputs of classify and group.
 */
package dev.calrobex.common.keybind;

import dev.calrobex.common.context.InputContext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ConflictGrouper {
    private ConflictGrouper() {}

    public static List<ConflictGroup> group(
            List<KeybindEntry> entries,
            List<ConflictFinding> findings
    ) {
        // Buckets by the first entry's key, which the classifier guarantees is also the second
        // entry's key. LinkedHashMap keeps keys in first-seen order before the final sort.
        Map<String, List<ConflictFinding>> byKey = new LinkedHashMap<>();
        for (ConflictFinding finding : findings) {
            byKey.computeIfAbsent(finding.first().key(), ignored -> new ArrayList<>()).add(finding);
        }

        List<ConflictGroup> groups = new ArrayList<>();
        for (List<ConflictFinding> keyFindings : byKey.values()) {
            // Only hard and text-safety pairs take part in merging, so a context-safe pair never
            // links two actions into one component.
            List<ConflictFinding> hardOrText = keyFindings.stream()
                    .filter(finding -> finding.kind() != ConflictKind.CONTEXT_SAFE)
                    .toList();
            groups.addAll(componentGroups(hardOrText));

            // Context-safe pairs stay separate. A, B and C in three distinct non-universal
            // contexts on one key give three SAFE groups: A-B, A-C and B-C.
            for (ConflictFinding finding : keyFindings) {
                if (finding.kind() == ConflictKind.CONTEXT_SAFE) {
                    groups.add(newGroup(
                            finding.first().key(),
                            contextFor(finding.first(), finding.second()),
                            List.of(finding.first(), finding.second()),
                            finding.kind()
                    ));
                }
            }
        }

        // Sorting by ordinal puts CRITICAL first and SAFE last, following the enum's declaration
        // order. Ties break on key, then identity, so the order is deterministic.
        groups.sort(Comparator.comparing((ConflictGroup group) -> group.severity().ordinal())
                .thenComparing(ConflictGroup::key)
                .thenComparing(ConflictGroup::identity));
        return List.copyOf(groups);
    }

    public static ConflictMetrics metrics(
            List<KeybindEntry> entries,
            List<ConflictFinding> findings,
            List<ConflictGroup> groups
    ) {
        // Unbound entries count toward totalEntries but not toward assignedEntries or shared keys.
        Map<String, Integer> assignedByKey = new HashMap<>();
        int assignedEntries = 0;
        for (KeybindEntry entry : entries) {
            if (InputKeyPolicy.isUnbound(entry.key())) continue;
            assignedEntries++;
            assignedByKey.merge(entry.key(), 1, Integer::sum);
        }
        // A key counts as shared when more than one bound entry uses it, whatever their contexts.
        int sharedKeys = (int) assignedByKey.values().stream()
                .filter(count -> count > 1)
                .count();
        int critical = (int) groups.stream()
                .filter(group -> group.severity() == ConflictSeverity.CRITICAL)
                .count();
        int high = (int) groups.stream()
                .filter(group -> group.severity() == ConflictSeverity.HIGH)
                .count();
        int low = (int) groups.stream()
                .filter(group -> group.severity() == ConflictSeverity.LOW)
                .count();
        int safe = (int) groups.stream()
                .filter(group -> group.severity() == ConflictSeverity.SAFE)
                .count();
        int textSafety = (int) groups.stream()
                .filter(group -> group.kind() == ConflictKind.TEXT_SAFETY_CONFLICT)
                .count();
        // The last value is the number of pairs absorbed by merging, clamped at zero. For example,
        // hard pairs A-B, A-C and B-C forming one group give 3 - 1 = 2.
        return new ConflictMetrics(
                entries.size(),
                assignedEntries,
                sharedKeys,
                findings.size(),
                groups.size(),
                critical,
                high,
                low,
                safe,
                textSafety,
                Math.max(0, findings.size() - groups.size())
        );
    }

    /**
     * Findings that share an action, directly or through a chain, end up in one group. A in
     * context X, B in UNIVERSAL and C in context Y give hard pairs A-B and B-C but a context-safe
     * A-C. Because A-C is filtered out before this point, the group A, B, C is formed only through
     * B.
     */
    private static List<ConflictGroup> componentGroups(List<ConflictFinding> findings) {
        if (findings.isEmpty()) return List.of();

        Map<ActionId, ActionId> parents = new HashMap<>();
        for (ConflictFinding finding : findings) {
            ActionId first = ActionId.of(finding.first());
            ActionId second = ActionId.of(finding.second());
            union(parents, first, second);
        }

        // Each component's actions are collected under its root in finding order, skipping
        // duplicates.
        Map<ActionId, List<KeybindEntry>> components = new LinkedHashMap<>();
        for (ConflictFinding finding : findings) {
            ActionId root = find(parents, ActionId.of(finding.first()));
            List<KeybindEntry> actions = components.computeIfAbsent(root, ignored -> new ArrayList<>());
            addIfMissing(actions, finding.first());
            addIfMissing(actions, finding.second());
        }

        List<ConflictGroup> groups = new ArrayList<>();
        for (List<KeybindEntry> actions : components.values()) {
            actions.sort(Comparator.comparing(KeybindEntry::translationKey)
                    .thenComparing(KeybindEntry::modId));
            // The representative is the first finding that touches the component. Its kind is used
            // only when no pair inside the component is HARD_CONFLICT, so a mix of text-safety and
            // hard pairs is labelled HARD_CONFLICT.
            ConflictFinding representative = findings.stream()
                    .filter(finding -> actions.contains(finding.first())
                            || actions.contains(finding.second()))
                    .findFirst()
                    .orElseThrow();
            ConflictKind kind = findings.stream()
                    .filter(finding -> actions.contains(finding.first()) && actions.contains(finding.second()))
                    .anyMatch(finding -> finding.kind() == ConflictKind.HARD_CONFLICT)
                    ? ConflictKind.HARD_CONFLICT
                    : representative.kind();
            // Every action in a component comes from the same key bucket, so the first action's
            // key stands for all of them.
            groups.add(newGroup(
                    actions.get(0).key(),
                    componentContext(actions),
                    actions,
                    kind
            ));
        }
        return groups;
    }

    private static ConflictGroup newGroup(
            String key,
            InputContext context,
            List<KeybindEntry> actions,
            ConflictKind kind
    ) {
        // Groups built here only ever get SAFE or LOW severity; HIGH and CRITICAL never come from
        // this class.
        ConflictSeverity severity = kind == ConflictKind.CONTEXT_SAFE
                ? ConflictSeverity.SAFE
                : ConflictSeverity.LOW;
        // CONTEXT_SAFE maps to SAFE_OVERLAP, TEXT_SAFETY_CONFLICT maps to TEXT_PROTECTION, and
        // HARD_CONFLICT maps to POSSIBLE_OVERLAP.
        ConflictStatus status = kind == ConflictKind.CONTEXT_SAFE
                ? ConflictStatus.SAFE_OVERLAP
                : kind == ConflictKind.TEXT_SAFETY_CONFLICT
                        ? ConflictStatus.TEXT_PROTECTION
                        : ConflictStatus.POSSIBLE_OVERLAP;
        return new ConflictGroup(
                ConflictGroup.identity(key, context, actions),
                key,
                context,
                actions,
                kind,
                severity,
                status
        );
    }

    /**
     * Applies the same rule as contextFor to a whole component. If all actions share one context,
     * that context is used. Otherwise UNIVERSAL is used if any action has it, else the context of
     * the first action in sorted order.
     */
    private static InputContext componentContext(List<KeybindEntry> actions) {
        if (actions.stream().allMatch(entry -> entry.context() == actions.get(0).context())) {
            return actions.get(0).context();
        }
        if (actions.stream().anyMatch(entry -> entry.context() == InputContext.UNIVERSAL)) {
            return InputContext.UNIVERSAL;
        }
        return actions.get(0).context();
    }

    /**
     * group() passes only context-safe pairs here, whose contexts differ and include no UNIVERSAL,
     * so in that use the first entry's context is returned.
     */
    private static InputContext contextFor(KeybindEntry first, KeybindEntry second) {
        if (first.context() == second.context()) return first.context();
        if (first.context() == InputContext.UNIVERSAL
                || second.context() == InputContext.UNIVERSAL) {
            return InputContext.UNIVERSAL;
        }
        return first.context();
    }

    /**
     * Uses record equality, so two KeybindEntry values with identical fields count as one action.
     */
    private static void addIfMissing(List<KeybindEntry> actions, KeybindEntry candidate) {
        if (!actions.contains(candidate)) {
            actions.add(candidate);
        }
    }

    /**
     * Hangs the second root under the first without any rank or size balancing; find keeps chains
     * short through path compression.
     */
    private static void union(Map<ActionId, ActionId> parents, ActionId first, ActionId second) {
        ActionId firstRoot = find(parents, first);
        ActionId secondRoot = find(parents, second);
        if (!firstRoot.equals(secondRoot)) parents.put(secondRoot, firstRoot);
    }

    /**
     * An unseen action is registered as its own root. The method then follows parents recursively
     * and repoints each visited node straight at the root.
     */
    private static ActionId find(Map<ActionId, ActionId> parents, ActionId action) {
        parents.putIfAbsent(action, action);
        ActionId parent = parents.get(action);
        if (!parent.equals(action)) {
            parent = find(parents, parent);
            parents.put(action, parent);
        }
        return parent;
    }

    /**
     * Union-find identity of an action: mod id plus translation key, ignoring the bound key,
     * context and other fields.
     */
    private record ActionId(String modId, String translationKey) {
        private static ActionId of(KeybindEntry entry) {
            return new ActionId(entry.modId(), entry.translationKey());
        }
    }
}
