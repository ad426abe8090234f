/*
 * Computes pixel positions for the home panel: two button rows, or three when restore is shown,
 * between a header and a back button. Heights below 250 switch to compact spacing. The panel is
 * capped at the screen height minus 12, and buttons shrink to fit the space left.
 */
package dev.calrobex.common.ui;

public record HomeScreenLayout(
        int left,
        int top,
        int width,
        int height,
        int firstRowY,
        int buttonHeight,
        int rowStep,
        int backY,
        int backHeight,
        int rows,
        boolean compact
) {
    public static HomeScreenLayout calculate(int screenWidth, int screenHeight, boolean showRestore) {
        int rows = showRestore ? 3 : 2;
        boolean compact = screenHeight < 250;
        // The compact header is a third of the screen height, clamped to 30..52; a height of 120
        // gives 40.
        int headerHeight = compact ? Math.max(30, Math.min(52, screenHeight / 3)) : 78;
        int buttonHeight = compact ? 18 : 20;
        int rowGap = compact ? (screenHeight >= 160 ? 2 : 0) : 7;
        int bottomPadding = compact ? (screenHeight >= 130 ? 6 : 2) : 10;
        int backHeight = compact ? Math.min(20, Math.max(10, screenHeight / 9)) : 20;
        int backGap = compact ? (screenHeight >= 140 ? 4 : 2) : 14;

        int panelLimit = Math.max(1, screenHeight - 12);
        int desiredHeight = headerHeight
                + rows * buttonHeight
                + (rows - 1) * rowGap
                + backGap
                + backHeight
                + bottomPadding;
        int panelHeight = Math.min(desiredHeight, panelLimit);

        int availableForRows = Math.max(1, panelHeight - headerHeight - bottomPadding - backHeight
                - backGap - (rows - 1) * rowGap);
        // Buttons only shrink. At height 120 with three rows, the desired height of 111 exceeds
        // the limit of 108, leaving 51 pixels for the rows and so a button height of 17.
        buttonHeight = Math.min(buttonHeight, Math.max(1, availableForRows / rows));

        int panelWidth = Math.min(430, Math.max(1, screenWidth - 20));
        // Centres the panel vertically; the clamp keeps its top at or below the screen's top edge.
        int top = Math.max(0, (screenHeight - panelHeight) / 2);
        return new HomeScreenLayout(
                screenWidth / 2 - panelWidth / 2,
                top,
                panelWidth,
                panelHeight,
                top + headerHeight,
                buttonHeight,
                buttonHeight + rowGap,
                top + panelHeight - bottomPadding - backHeight,
                backHeight,
                rows,
                compact
        );
    }

    public int rowY(int row) {
        // Row 0 is the first row, and each later row sits one button height plus gap lower.
        return firstRowY + row * rowStep;
    }

    public int titleY() {
        return top + (compact ? 4 : 17);
    }

    public int hintY() {
        return top + (compact ? 18 : 44);
    }
}
