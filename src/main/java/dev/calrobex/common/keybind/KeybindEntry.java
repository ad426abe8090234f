/*
 * Immutable description of one keybinding: its current and default key, translation key, category,
 * owning mod id, input context and native reference.
 */
package dev.calrobex.common.keybind;

import dev.calrobex.common.context.InputContext;

import java.util.Objects;

public record KeybindEntry(
        String key,
        String defaultKey,
        String translationKey,
        String category,
        String modId,
        InputContext context,
        String nativeReference
) {
    /**
     * Shortcut for an entry whose default key is the same as its current key.
     */
    public KeybindEntry(
            String key,
            String translationKey,
            String category,
            String modId,
            InputContext context,
            String nativeReference
    ) {
        this(key, key, translationKey, category, modId, context, nativeReference);
    }

    /**
     * Blank or null text throws IllegalArgumentException and a null context throws
     * NullPointerException. Only blankness is checked, so an unbound name ending in ".unknown" is
     * accepted here and filtered out elsewhere.
     */
    public KeybindEntry {
        key = requireText(key, "key");
        defaultKey = requireText(defaultKey, "defaultKey");
        translationKey = requireText(translationKey, "translationKey");
        category = requireText(category, "category");
        modId = requireText(modId, "modId");
        context = Objects.requireNonNull(context, "context");
        nativeReference = requireText(nativeReference, "nativeReference");
    }

    private static String requireText(String value, String field) {
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException(field + " must not be blank");
        }
        return value;
    }
}
