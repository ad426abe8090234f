package dev.calrobex.common.memory;

/**
 * Decides when the Ctrl+K hint is shown: during the first sessions only,
 * and never again once Key Help has been used successfully.
 */
public final class HelpTipPolicy {
    private static final int ONBOARDING_SESSIONS = 2;

    private HelpTipPolicy() {}

    public static boolean shouldShowAtStartup(boolean helpTipsEnabled, int onboardingSessions, int successfulHelpUses) {
        // The bound is inclusive: a session count of 2 still shows the hint and 3 does not. One
        // successful use hides it at any count.
        return helpTipsEnabled && successfulHelpUses == 0 && onboardingSessions <= ONBOARDING_SESSIONS;
    }

    public static boolean shouldShowAtWorldEntry(boolean helpTipsEnabled, int onboardingSessions, int successfulHelpUses) {
        // Same rule as at startup.
        return shouldShowAtStartup(helpTipsEnabled, onboardingSessions, successfulHelpUses);
    }
}
