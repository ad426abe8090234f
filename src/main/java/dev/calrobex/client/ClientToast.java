/*
 * Toast kinds passed as the type argument of ClientPlatform.showToast.
 */
package dev.calrobex.client;

public enum ClientToast {
    STARTUP_HELP,
    WORLD_HELP,
    RUNTIME_CONFLICT,
    CONTROLS_IMPORTED
}
