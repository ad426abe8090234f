/*
 * Groups keybind entries by the mod that owns them. Each entry is paired with a resolved owner,
 * and the pairs are sorted by group key, translation key and native reference. Entries are then
 * gathered into groups in that sorted order, so both the groups and the entries inside each group
 * come out ordered.
 */
package dev.calrobex.common.keybind;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class KeybindActionGrouper {
    private KeybindActionGrouper() {}

    public static List<KeybindActionGroup> group(List<KeybindEntry> entries) {
        return group(entries, KeybindEntry::modId);
    }

    /**
     * The resolver may return null or blank. Such an entry gets owner "unknown" and a group key
     * built from its translation key and native reference, so two unresolved entries share a group
     * only if both fields match. The "~" prefix sorts after owner ids made of ASCII letters and
     * digits.
     */
    public static List<KeybindActionGroup> group(
            List<KeybindEntry> entries,
            Function<KeybindEntry, String> ownerResolver
    ) {
        List<OwnedEntry> sorted = entries.stream()
                .map(entry -> new OwnedEntry(entry, normalizeOwner(ownerResolver.apply(entry))))
                .sorted(Comparator.comparing(OwnedEntry::stableGroupKey)
                        .thenComparing(owned -> owned.entry().translationKey())
                        .thenComparing(owned -> owned.entry().nativeReference()))
                .toList();
        Map<String, List<OwnedEntry>> grouped = new LinkedHashMap<>();
        for (OwnedEntry owned : sorted) {
            grouped.computeIfAbsent(owned.stableGroupKey(), ignored -> new ArrayList<>()).add(owned);
        }
        // The mod id of each group comes from the resolved owner of its first entry, so it is
        // "unknown" for unresolved groups rather than the entry's own modId.
        return grouped.values().stream()
                .map(actions -> new KeybindActionGroup(
                        actions.get(0).ownerModId(),
                        actions.stream().map(OwnedEntry::entry).toList()
                ))
                .toList();
    }

    /**
     * Total number of entries across all groups.
     */
    public static int countActions(List<KeybindActionGroup> groups) {
        return groups.stream().mapToInt(group -> group.actions().size()).sum();
    }

    /**
     * A null or whitespace-only id becomes "unknown".
     */
    private static String normalizeOwner(String modId) {
        return modId == null || modId.isBlank() ? "unknown" : modId;
    }

    private record OwnedEntry(KeybindEntry entry, String ownerModId) {
        private String stableGroupKey() {
            // Entries without a resolved owner are kept apart by translation key
            // and native reference instead of being merged into one group.
            if ("unknown".equals(ownerModId)) {
                return "~unknown:" + entry.translationKey() + "|" + entry.nativeReference();
            }
            return ownerModId;
        }
    }
}
