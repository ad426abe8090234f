/*
 * Immutable record of one saved profile: its id, game and loader versions, time, pack fingerprint,
 * installed mods and bindings. The compact constructor rejects null or blank text with
 * IllegalArgumentException and turns null lists into empty ones.
 */
package dev.calrobex.common.memory;

import java.util.List;

public record ProfileSnapshot(
        String profileId,
        String minecraftVersion,
        String loader,
        String loaderVersion,
        long timestampEpochMillis,
        String packFingerprint,
        List<InstalledMod> mods,
        List<StoredBinding> bindings
) {
    public ProfileSnapshot {
        profileId = requireText(profileId, "profileId");
        minecraftVersion = requireText(minecraftVersion, "minecraftVersion");
        loader = requireText(loader, "loader");
        loaderVersion = requireText(loaderVersion, "loaderVersion");
        packFingerprint = requireText(packFingerprint, "packFingerprint");
        // List.copyOf returns an unmodifiable copy and throws NullPointerException if any element
        // is null; the timestamp is not checked.
        mods = List.copyOf(mods == null ? List.of() : mods);
        bindings = List.copyOf(bindings == null ? List.of() : bindings);
    }

    private static String requireText(String value, String field) {
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException(field + " must not be blank");
        }
        return value;
    }
}
