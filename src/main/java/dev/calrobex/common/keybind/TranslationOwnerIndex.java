/*
 * Builds a map from each translation key to the one loaded mod whose resource namespace supplies
 * it. Each namespace is first resolved to a loaded mod id, and a key claimed by two or more mods
 * is dropped, so the result holds only single owners and cannot be modified.
 */
package dev.calrobex.common.keybind;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Maps translation keys to the single loaded mod whose resource namespace provides them. */
public final class TranslationOwnerIndex {
    private TranslationOwnerIndex() {
    }

    public static Map<String, String> build(Map<String, ? extends Collection<String>> keysByResourceNamespace,
                                            Map<String, String> loadedModDisplayNames) {
        Map<String, Set<String>> candidates = new HashMap<>();
        keysByResourceNamespace.forEach((namespace, keys) -> {
            // A namespace that matches no loaded mod, or matches several, contributes no keys.
            String owner = resolveResourceNamespace(namespace, loadedModDisplayNames);
            if (owner == null) {
                return;
            }
            for (String key : keys) {
                if (key == null || key.isBlank()) {
                    continue;
                }
                candidates.computeIfAbsent(key, ignored -> new HashSet<>()).add(owner);
            }
        });

        Map<String, String> owners = new HashMap<>();
        candidates.forEach((key, mods) -> {
            // A key shipped by two mods has no single owner and is left out, so a lookup for it
            // returns null.
            if (mods.size() == 1) {
                owners.put(key, mods.iterator().next());
            }
        });
        return Map.copyOf(owners);
    }

    private static String resolveResourceNamespace(String namespace, Map<String, String> loadedMods) {
        // Tries the exact id first; otherwise compares ids after removing case and punctuation, so
        // "My-Mod" becomes "mymod".
        if (loadedMods.containsKey(namespace)) {
            return namespace;
        }
        String normalized = normalize(namespace);
        if (normalized.isEmpty()) {
            return null;
        }
        String match = null;
        boolean ambiguous = false;
        for (Map.Entry<String, String> mod : loadedMods.entrySet()) {
            // A normalized exact id match returns at once, even if a prefix match was seen
            // earlier.
            if (normalized.equals(normalize(mod.getKey()))) {
                return mod.getKey();
            }
            // Only namespaces of five or more normalized characters may match by prefix; shorter
            // ones need an exact id.
            if (normalized.length() < 5) {
                continue;
            }
            // Matches a mod whose id or display name starts with the namespace; a second such mod
            // makes the result ambiguous, and null is returned.
            if (normalize(mod.getKey()).startsWith(normalized)
                || normalize(mod.getValue()).replaceAll("[^a-z0-9]", "").startsWith(normalized)) {
                ambiguous |= match != null;
                match = mod.getKey();
            }
        }
        return ambiguous ? null : match;
    }

    private static String normalize(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }
}
