package dev.calrobex.common.importing;

/**
 * Conservative formal validation for keys copied from external control files.
 *
 * <p>External profiles can come from other mods or other Minecraft versions.
 * Accepting only Minecraft's canonical local key-name grammar prevents a
 * foreign descriptor from becoming an invalid persisted binding. This does not
 * require membership in the local registry.</p>
 */
public final class ImportedKeyName {
    private ImportedKeyName() {}

    public static boolean isValid(String key) {
        // Keys are capped at 120 characters, and names ending in ".unknown" (Minecraft's unbound
        // key) are rejected. Mouse keys accept digits or left/right/middle; scancodes accept
        // digits only. For example, "key.mouse.4" passes and "scancode.x" fails.
        return key != null
                && !key.isEmpty()
                && key.length() <= 120
                && !key.endsWith(".unknown")
                && (key.startsWith("key.keyboard.") && hasIdentifierSuffix(key, "key.keyboard.", false)
                || key.startsWith("key.mouse.") && (hasIdentifierSuffix(key, "key.mouse.", true) || key.matches("key\\.mouse\\.(left|right|middle)"))
                || key.startsWith("scancode.") && hasIdentifierSuffix(key, "scancode.", true));
    }

    private static boolean hasIdentifierSuffix(String key, String prefix, boolean digitsOnly) {
        // A bare prefix with nothing after it is rejected.
        if (key.length() == prefix.length()) return false;
        for (int i = prefix.length(); i < key.length(); i++) {
            char character = key.charAt(i);
            if (digitsOnly) {
                if (character < '0' || character > '9') return false;
            } else if (!(character >= 'a' && character <= 'z')
                    && !(character >= '0' && character <= '9')
                    && character != '_' && character != '.') {
                return false;
            }
        }
        return true;
    }
}
