package dev.calrobex.common.context;

/**
 * High-level input environment that decides where a shortcut may run.
 *
 * <p>This is deliberately smaller than Minecraft's many screen classes. The
 * executor only needs to know where the user is, not which concrete class is
 * currently drawn on the screen.
 */
public enum InputContext {
    /** Gameplay without an open screen. */
    WORLD,

    /** A generic menu screen. */
    SCREEN,

    /** Focused chat, sign, anvil, or other text entry. */
    TEXT_INPUT,

    /** A binding intentionally available in every context. */
    UNIVERSAL,
}
