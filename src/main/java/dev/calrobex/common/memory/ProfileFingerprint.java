/*
 * Derives stable hex SHA-256 identifiers for a mod pack and for a profile. packFingerprint sorts
 * mods by id, then version, before joining "id@version" lines, so list order does not change the
 * hash. profileId hashes the game version, loader and pack fingerprint joined by "|", optionally
 * with an instance identity.
 */
package dev.calrobex.common.memory;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;

public final class ProfileFingerprint {
    private ProfileFingerprint() {
    }

    public static String packFingerprint(List<InstalledMod> mods) {
        String input = mods.stream()
                .sorted(Comparator.comparing(InstalledMod::modId).thenComparing(InstalledMod::version))
                .map(mod -> mod.modId() + "@" + mod.version())
                .reduce((left, right) -> left + "\n" + right)
                .orElse("");
        return sha256(input);
    }

    public static String profileId(String minecraftVersion, String loader, String packFingerprint) {
        return sha256(minecraftVersion + "|" + loader + "|" + packFingerprint);
    }

    public static String profileId(
            String minecraftVersion, String loader, String packFingerprint, String instanceIdentity) {
        // Appending the instance identity yields a different id from the three-argument overload,
        // so two instances with identical mods can be told apart.
        return sha256(minecraftVersion + "|" + loader + "|" + packFingerprint + "|" + instanceIdentity);
    }

    private static String sha256(String input) {
        try {
            // Hashes the UTF-8 bytes and renders the 32-byte digest as 64 lowercase hex
            // characters.
            return HexFormat.of().formatHex(
                    MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException("SHA-256 is required by the JRE", exception);
        }
    }
}
