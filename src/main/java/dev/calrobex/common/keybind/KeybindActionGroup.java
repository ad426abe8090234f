/*
 * One owner's actions, stored as an unmodifiable list that must not be empty.
 */
package dev.calrobex.common.keybind;

import java.util.List;

public record KeybindActionGroup(String modId, List<KeybindEntry> actions) {
    public KeybindActionGroup {
        actions = List.copyOf(actions);
        if (actions.isEmpty()) throw new IllegalArgumentException("An action group cannot be empty");
    }
}
