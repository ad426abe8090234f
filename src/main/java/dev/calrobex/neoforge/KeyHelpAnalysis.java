/*
 * Immutable result of analysing one key: the bindings registered on it, those eligible in the
 * context, an optional runtime conflict and an optional blocked action.
 */
package dev.calrobex.neoforge;

import dev.calrobex.common.context.InputContext;
import dev.calrobex.common.keybind.KeybindEntry;
import dev.calrobex.common.keybind.RuntimeConflict;

import java.util.List;

public record KeyHelpAnalysis(String key, InputContext context, List<KeybindEntry> registeredBindings, List<KeybindEntry> eligibleBindings,
                              RuntimeConflict conflict, KeybindEntry blockedAction) {
    public KeyHelpAnalysis {
        // List.copyOf makes unmodifiable copies and throws on a null list or null element.
        registeredBindings = List.copyOf(registeredBindings);
        eligibleBindings = List.copyOf(eligibleBindings);
    }

    public boolean hasConflict() {
        // A conflict only counts when at least two eligible bindings remain; a conflict with one
        // eligible binding is not reported.
        return conflict != null && eligibleBindings.size() >= 2;
    }

    public boolean hasProvenLoss() {
        return blockedAction != null && conflict != null && conflict.provenLoss();
    }
}
