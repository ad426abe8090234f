package dev.calrobex.common.keybind;

/**
 * Grouping assigns only POSSIBLE_OVERLAP, SAFE_OVERLAP or TEXT_PROTECTION here.
 */
public enum ConflictStatus {
    DEAD_ACTION,
    ACTIVE_CONFLICT,
    POSSIBLE_OVERLAP,
    SAFE_OVERLAP,
    TEXT_PROTECTION,
    IGNORED
}
