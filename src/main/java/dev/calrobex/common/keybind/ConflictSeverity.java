package dev.calrobex.common.keybind;

/**
 * Declaration order matters: group ordering sorts by ordinal, CRITICAL first.
 */
public enum ConflictSeverity {
    CRITICAL,
    HIGH,
    LOW,
    SAFE
}
