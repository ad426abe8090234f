package dev.calrobex.common.keybind;

/** Kind of evidence behind a runtime input observation. */
public enum RuntimeEvidence {
    /**
     * NONE is dropped by the tracker. The native kinds require an executed-reference set, and
     * SCREEN_HANDLED is counted without one.
     */
    NONE,
    NATIVE_CONSUMPTION,
    NATIVE_ADAPTER_CONFIRMED,
    SCREEN_HANDLED
}
