/*
 * Tests key names by their suffix alone.
 */
package dev.calrobex.common.keybind;

public final class InputKeyPolicy {
    private InputKeyPolicy() {}

    /**
     * Matches left or right shift, control, alt and super under any prefix, so the device part of
     * the name is ignored. A null name throws NullPointerException.
     */
    public static boolean isBareModifier(String keyName) {
        return keyName.endsWith(".left.shift")
                || keyName.endsWith(".right.shift")
                || keyName.endsWith(".left.control")
                || keyName.endsWith(".right.control")
                || keyName.endsWith(".left.alt")
                || keyName.endsWith(".right.alt")
                || keyName.endsWith(".left.super")
                || keyName.endsWith(".right.super");
    }

    /**
     * A null name counts as unbound, as does any name ending in ".unknown".
     */
    public static boolean isUnbound(String keyName) {
        return keyName == null || keyName.endsWith(".unknown");
    }
}
