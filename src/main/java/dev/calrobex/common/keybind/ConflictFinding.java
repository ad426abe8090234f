package dev.calrobex.common.keybind;

/** Two entries bound to the same key, and how their contexts make them collide. */
public record ConflictFinding(KeybindEntry first, KeybindEntry second, ConflictKind kind) {
}
