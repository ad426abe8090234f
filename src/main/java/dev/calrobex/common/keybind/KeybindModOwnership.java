/*
 * Works out which mod owns a keybind, returning a mod id, "minecraft" or UNKNOWN. The id-set
 * overload trusts only namespaces parsed from the translation key and the category, then a fixed
 * list of vanilla keys. The display-name overloads call it first, and only when it gives UNKNOWN
 * do they try a translation-owner map, then a unique match of the translated category against mod
 * display names, then a unique mod id that starts with a namespace of at least five characters.
 * When the category or namespace step finds two candidates, it returns UNKNOWN rather than picking
 * one.
 */
package dev.calrobex.common.keybind;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Resolves the owning mod of a keybind, preferring stable namespaces over translated display names. */
public final class KeybindModOwnership {
    /**
     * Sentinel for "no single owner found"; the display-name overload compares against it to
     * decide whether to fall back.
     */
    public static final String UNKNOWN = "unknown";
    /**
     * Checked last. Most of these keys have no namespace segment ("key.jump" gives none), but
     * "key.hotbar.1" parses as namespace "hotbar", so a loaded mod with that id would claim it
     * first.
     */
    private static final Set<String> VANILLA_KEYS = Set.of("key.forward", "key.left", "key.back", "key.right", "key.jump",
        "key.sneak", "key.sprint", "key.inventory", "key.swapOffhand", "key.drop", "key.use", "key.attack",
        "key.pickItem", "key.chat", "key.playerlist", "key.command", "key.screenshot", "key.togglePerspective",
        "key.smoothCamera", "key.fullscreen", "key.spectatorOutlines", "key.advancements", "key.socialInteractions",
        "key.saveToolbarActivator", "key.loadToolbarActivator", "key.spectatorCycleItem", "key.spectatorTeleport",
        "key.spectatorMenu", "key.hotbar.1", "key.hotbar.2", "key.hotbar.3", "key.hotbar.4", "key.hotbar.5",
        "key.hotbar.6", "key.hotbar.7", "key.hotbar.8", "key.hotbar.9");

    private KeybindModOwnership() {
    }

    /**
     * A key namespace of "minecraft" wins without checking the loaded set; otherwise the key's
     * namespace is tried before the category's, and each counts only if it is a loaded id.
     * Example: "key.mymod.open" with category "key.categories.misc" and loaded ids {mymod} gives
     * "mymod".
     */
    public static String resolve(String translationKey, String category, Set<String> loadedModIds) {
        String keyOwner = keyNamespace(translationKey);
        if ("minecraft".equals(keyOwner)) {
            return "minecraft";
        }
        if (keyOwner != null && loadedModIds.contains(keyOwner)) {
            return keyOwner;
        }

        String categoryOwner = categoryNamespace(category);
        if (categoryOwner != null && loadedModIds.contains(categoryOwner)) {
            return categoryOwner;
        }

        if (VANILLA_KEYS.contains(translationKey)) {
            return "minecraft";
        }
        return UNKNOWN;
    }

    /** Display-name fallback is accepted only when it is globally unambiguous. */
    public static String resolve(String translationKey, String category, Map<String, String> loadedModDisplayNames,
                                 String translatedCategory) {
        return resolve(translationKey, category, loadedModDisplayNames, Map.of(), translatedCategory);
    }

    public static String resolve(String translationKey, String category, Map<String, String> loadedModDisplayNames,
                                 Map<String, String> translationOwners, String translatedCategory) {
        // Here the mod ids are the display-name map's keys, so a stable answer needs no translated
        // text.
        String stable = resolve(translationKey, category, loadedModDisplayNames.keySet());
        if (!UNKNOWN.equals(stable)) {
            return stable;
        }
        // Keys indexed to exactly one providing mod; the owner must still be loaded to be
        // returned.
        String resourceOwner = translationOwners.get(translationKey);
        if (resourceOwner != null && loadedModDisplayNames.containsKey(resourceOwner)) {
            return resourceOwner;
        }

        String categoryName = normalizeDisplayName(translatedCategory);
        String categoryMatch = null;
        // If the category translated to itself and still looks like a "key." string, no
        // translation exists, so it is not compared with display names.
        boolean categoryIsTranslationKey = category != null && category.equals(translatedCategory)
            && category.startsWith("key.");
        if (!categoryName.isEmpty() && !categoryIsTranslationKey) {
            for (Map.Entry<String, String> mod : loadedModDisplayNames.entrySet()) {
                if (!categoryName.equals(normalizeDisplayName(mod.getValue()))) {
                    continue;
                }
                // A second mod with the same normalized name makes the category ambiguous, and the
                // method returns at once without trying namespaces.
                if (categoryMatch != null) {
                    return UNKNOWN;
                }
                categoryMatch = mod.getKey();
            }
        }
        if (categoryMatch != null) {
            return categoryMatch;
        }

        // Namespaces shorter than five normalized characters are not used for prefix matching, so
        // the key namespace, the category namespace and a "gui." prefix are tried in turn.
        // Example: "key.abc.open" gives "abc" (3 chars), so category "key.categories.mymod"
        // supplies "mymod".
        String namespaceId = normalizeIdentifier(keyNamespace(translationKey));
        if (namespaceId.length() < 5) {
            namespaceId = normalizeIdentifier(categoryNamespace(category));
        }
        if (namespaceId.length() < 5) {
            namespaceId = normalizeIdentifier(legacyTranslationNamespace(translationKey));
        }
        if (namespaceId.length() < 5) {
            return UNKNOWN;
        }
        String match = null;
        for (Map.Entry<String, String> mod : loadedModDisplayNames.entrySet()) {
            String modId = normalizeIdentifier(mod.getKey());
            // Falls back to the display name when the id normalizes to nothing, such as an id made
            // only of punctuation.
            if (modId.isEmpty()) {
                modId = normalizeIdentifier(mod.getValue());
            }
            // Uses a prefix test, not equality: namespace "mymod" matches both "mymod" and
            // "my_mod_extras" (normalized "mymodextras"), and two such matches return UNKNOWN.
            if (!modId.startsWith(namespaceId)) {
                continue;
            }
            if (match != null) {
                return UNKNOWN;
            }
            match = mod.getKey();
        }
        return match == null ? UNKNOWN : match;
    }

    private static String normalizeDisplayName(String value) {
        // Only the ends are trimmed and the case folded; inner spaces and punctuation must match
        // exactly.
        return value == null ? "" : value.strip().toLowerCase(Locale.ROOT);
    }

    private static String normalizeIdentifier(String value) {
        // Example: "My_Mod-2" becomes "mymod2".
        return value == null ? "" : value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    /**
     * Cuts a "gui." key at its first '.', '_' or '-': "gui.mymod_open" gives "mymod". A remainder
     * with no separator is returned whole, and a separator right after the prefix gives null.
     */
    private static String legacyTranslationNamespace(String translationKey) {
        if (translationKey == null || !translationKey.startsWith("gui.")) {
            return null;
        }
        String remainder = translationKey.substring("gui.".length());
        int boundary = remainder.length();
        for (char separator : new char[] {'.', '_', '-'}) {
            int found = remainder.indexOf(separator);
            if (found >= 0) {
                boundary = Math.min(boundary, found);
            }
        }
        if (boundary == 0) {
            return null;
        }
        return remainder.substring(0, boundary);
    }

    /**
     * Takes the segment between "key." and the next dot: "key.mymod.open" gives "mymod", while
     * "key.jump" and "key..x" give null.
     */
    private static String keyNamespace(String translationKey) {
        if (translationKey == null || !translationKey.startsWith("key.")) {
            return null;
        }
        String remainder = translationKey.substring("key.".length());
        int separator = remainder.indexOf('.');
        return separator > 0 ? remainder.substring(0, separator) : null;
    }

    /**
     * Unlike key namespaces, a category with no further dot still yields its remainder:
     * "key.categories.mymod" gives "mymod", while "key.categories." gives null.
     */
    private static String categoryNamespace(String category) {
        if (category == null || !category.startsWith("key.categories.")) {
            return null;
        }
        String remainder = category.substring("key.categories.".length());
        int separator = remainder.indexOf('.');
        if (separator > 0) {
            return remainder.substring(0, separator);
        }
        return remainder.isBlank() ? null : remainder;
    }
}
