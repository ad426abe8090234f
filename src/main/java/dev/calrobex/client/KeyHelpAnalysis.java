package dev.calrobex.client;

import dev.calrobex.common.context.InputContext;
import dev.calrobex.common.keybind.KeybindEntry;
import dev.calrobex.common.keybind.RuntimeConflict;

import java.util.List;

/// The `CalroBex` report for one pressed key in one context.
public record KeyHelpAnalysis(
        String key,
        InputContext context,
        List<KeybindEntry> registeredBindings,
        List<KeybindEntry> eligibleBindings,
        RuntimeConflict conflict,
        KeybindEntry blockedAction
) {
    public KeyHelpAnalysis {
        // The lists are copied, so later changes to the caller's lists do not alter the report.
        // List.copyOf throws on a null list or null element.
        registeredBindings = List.copyOf(registeredBindings);
        eligibleBindings = List.copyOf(eligibleBindings);
    }

    /// A conflict needs at least two eligible actions.
    public boolean hasConflict() {
        return this.conflict != null && this.eligibleBindings.size() >= 2;
    }

    /**
     * This needs a blocked action and a conflict marked provenLoss. Unlike hasConflict, it does
     * not check the count of eligible bindings.
     */
    public boolean hasProvenLoss() {
        return this.blockedAction != null && this.conflict != null && this.conflict.provenLoss();
    }
}
