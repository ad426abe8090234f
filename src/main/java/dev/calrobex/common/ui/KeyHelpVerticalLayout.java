/*
 * Holds three fixed spacing tiers and helpers built on them. choiceActionsTop places the action
 * buttons below the keycap and its messages. choiceViewportTop caps where the scrolling viewport
 * starts, and visibleButtonOffset nudges a scroll offset until some 20-pixel action button fits
 * fully inside it.
 */
package dev.calrobex.common.ui;

import java.util.List;

/**
 * Vertical spacing values for the key help screen, chosen by screen height.
 */
public record KeyHelpVerticalLayout(
        int panelMargin,
        int keycapTop,
        int keycapMinHeight,
        int messageGap,
        int secondaryGap,
        int actionsGap,
        int footerInset,
        int fixTextGap,
        int fixPromptGap,
        int fixModGap,
        int fixSuggestionGap,
        int fixCustomGap
) {
    /**
     * The tiers are heights up to 240, 241 to 340, and above 340; each boundary belongs to the
     * smaller tier.
     */
    public static KeyHelpVerticalLayout forHeight(int screenHeight) {
        if (screenHeight <= 240) {
            return new KeyHelpVerticalLayout(6, 26, 36, 6, 1, 4, 28, 2, 3, 2, 10, 24);
        }
        if (screenHeight <= 340) {
            return new KeyHelpVerticalLayout(8, 32, 44, 10, 2, 8, 32, 3, 4, 2, 14, 25);
        }
        return new KeyHelpVerticalLayout(12, 46, 56, 20, 3, 17, 44, 7, 8, 5, 18, 28);
    }

    public int choiceActionsTop(int keycapHeight, int firstMessageLines, int secondMessageLines) {
        int keyBottom = keycapTop + keycapHeight;
        int messageBottom = keyBottom + messageGap
                + firstMessageLines * 12
                + secondaryGap
                + secondMessageLines * 12;
        // Each message line takes 12 pixels, and the actions never start less than 24 pixels below
        // the keycap. In the middle tier, a 44-pixel keycap with two and one lines gives a keycap
        // bottom of 76, messages ending at 124 and a result of 132.
        return Math.max(keyBottom + 24, messageBottom + actionsGap);
    }

    public int choiceViewportTop(int preferredTop, int viewportBottom, int firstHeadingHeight) {
        // Raises the viewport top when needed so the first heading plus 20 pixels fit above the
        // bottom; negative heading heights count as zero.
        return Math.min(preferredTop, viewportBottom - Math.max(0, firstHeadingHeight) - 20);
    }

    /**
     * Selects the scroll offset closest to the desired one at which at least one action is fully visible.
     * Falls back to the desired offset when the viewport is too short or no action can fit.
     */
    public static int visibleButtonOffset(
            List<Integer> buttonTops,
            int viewportHeight,
            int desiredOffset,
            int maxOffset
    ) {
        if (viewportHeight < 20) {
            return desiredOffset;
        }
        int best = desiredOffset;
        int bestDistance = Integer.MAX_VALUE;
        for (int buttonTop : buttonTops) {
            // Buttons are taken as 20 pixels tall. The lowest offset is the one at which the
            // button's bottom just fits; the highest keeps its top visible, within maxOffset.
            int lowest = Math.max(0, buttonTop + 20 - viewportHeight);
            int highest = Math.min(maxOffset, buttonTop);
            if (lowest > highest) {
                continue;
            }
            // Clamps the desired offset into that range. For a button at 150 with a viewport of
            // 100, desired offset 0 and max 300, the range is 70..150, so the candidate is 70.
            int candidate = Math.max(lowest, Math.min(highest, desiredOffset));
            int distance = Math.abs(candidate - desiredOffset);
            // Strict comparison keeps the earliest button when distances tie.
            if (distance < bestDistance) {
                best = candidate;
                bestDistance = distance;
            }
        }
        return best;
    }

    public boolean showChoiceHint(int screenHeight) {
        return screenHeight > 200;
    }
}
