/*
 * One saved key assignment for an action, identified by mod id and translation key. Every text
 * field must be non-blank and the context non-null, so readers can compare fields without null
 * checks.
 */
package dev.calrobex.common.memory;

import dev.calrobex.common.context.InputContext;

import java.util.Objects;

public record StoredBinding(
        String modId,
        String translationKey,
        String category,
        String key,
        InputContext context
) {
    public StoredBinding {
        modId = requireText(modId, "modId");
        translationKey = requireText(translationKey, "translationKey");
        category = requireText(category, "category");
        key = requireText(key, "key");
        // A null context throws NullPointerException, while bad text fields throw
        // IllegalArgumentException.
        context = Objects.requireNonNull(context, "context");
    }

    private static String requireText(String value, String field) {
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException(field + " must not be blank");
        }
        return value;
    }
}
