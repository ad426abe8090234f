package dev.calrobex.common.keybind;

/** Confidence levels for runtime conflict observations. */
public enum RuntimeConfidence { OBSERVED, SUSPECTED, LIKELY, CONFIRMED, USER_NOTIFIED }
