package dev.calrobex.common.keybind;

/**
 * Pair classification. TEXT_SAFETY_CONFLICT applies whenever either side is TEXT_INPUT.
 */
public enum ConflictKind {
    HARD_CONFLICT,
    CONTEXT_SAFE,
    TEXT_SAFETY_CONFLICT
}
