/*
 * Static helpers shared by screens: a wrapper for building buttons, screen access forwarded to
 * CalroBexClient, and fill-based drawing for framed panels and keycap slots. keyHelpPanelWidth,
 * keyHelpKeycapWidth and keyHelpKeycapHeight compute the sizes callers later pass to
 * drawKeyHelpPanel and drawKeyHelpSlot, so layout can be measured before drawing. In each draw
 * routine, later fills paint over earlier ones.
 */
package dev.calrobex.client;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public final class ClientUi {
    private ClientUi() {}

    /**
     * Starts from method_46430 with the label and press handler; bounds and build on the returned
     * Builder finish the button.
     */
    public static Builder builder(class_2561 message, class_4185.class_4241 onPress) {
        return new Builder(class_4185.method_46430(message, onPress));
    }

    public static class_437 currentScreen() {
        return CalroBexClient.currentScreen();
    }

    public static void setScreen(class_437 screen) {
        CalroBexClient.setScreen(screen);
    }

    public static void setPosition(class_4185 button, int x, int y) {
        button.method_46421(x);
        button.method_46419(y);
    }

    /**
     * Paints a shadow offset 4 px down and right, then nested rectangles inset 0, 2 and 5 px, then
     * 2 px strips along the top, left, bottom and right at inset 4 to 6. The strips come last so
     * they lie over the inner rectangles; moving them earlier would hide them.
     */
    public static void drawPanel(ClientGraphics graphics, int panelLeft, int panelTop, int panelWidth,
            int panelHeight) {
        int panelRight = panelLeft + panelWidth;
        int panelBottom = panelTop + panelHeight;
        graphics.fill(panelLeft + 4, panelTop + 4, panelRight + 4, panelBottom + 4, 0x90000000);
        graphics.fill(panelLeft, panelTop, panelRight, panelBottom, 0xFF08090A);
        graphics.fill(panelLeft + 2, panelTop + 2, panelRight - 2, panelBottom - 2, 0xFF92969A);
        graphics.fill(panelLeft + 5, panelTop + 5, panelRight - 5, panelBottom - 5, 0xFF191A1D);
        graphics.fill(panelLeft + 4, panelTop + 4, panelRight - 4, panelTop + 6, 0xFFD0D2D4);
        graphics.fill(panelLeft + 4, panelTop + 4, panelLeft + 6, panelBottom - 4, 0xFFC0C3C6);
        graphics.fill(panelLeft + 4, panelBottom - 6, panelRight - 4, panelBottom - 4, 0xFF27292C);
        graphics.fill(panelRight - 6, panelTop + 4, panelRight - 4, panelBottom - 4, 0xFF282A2D);
    }

    /**
     * Same layering as drawPanel, but with a 5 px shadow and nested rectangles inset 0, 2, 5, 8
     * and 12 px. The edge strips at inset 4 to 6 are still drawn after them.
     */
    public static void drawKeyHelpPanel(ClientGraphics graphics, int panelLeft, int panelTop, int panelWidth,
            int panelHeight) {
        int panelRight = panelLeft + panelWidth;
        int panelBottom = panelTop + panelHeight;
        graphics.fill(panelLeft + 5, panelTop + 5, panelRight + 5, panelBottom + 5, 0x90000000);
        graphics.fill(panelLeft, panelTop, panelRight, panelBottom, 0xFF08090A);
        graphics.fill(panelLeft + 2, panelTop + 2, panelRight - 2, panelBottom - 2, 0xFF9B9EA2);
        graphics.fill(panelLeft + 5, panelTop + 5, panelRight - 5, panelBottom - 5, 0xFF4D5054);
        graphics.fill(panelLeft + 8, panelTop + 8, panelRight - 8, panelBottom - 8, 0xFF191A1D);
        graphics.fill(panelLeft + 12, panelTop + 12, panelRight - 12, panelBottom - 12, 0xF0141517);
        graphics.fill(panelLeft + 4, panelTop + 4, panelRight - 4, panelTop + 6, 0xFFD0D2D4);
        graphics.fill(panelLeft + 4, panelTop + 4, panelLeft + 6, panelBottom - 4, 0xFFC0C3C6);
        graphics.fill(panelLeft + 4, panelBottom - 6, panelRight - 4, panelBottom - 4, 0xFF27292C);
        graphics.fill(panelRight - 6, panelTop + 4, panelRight - 4, panelBottom - 4, 0xFF282A2D);
    }

    public static void drawKeyHelpHeader(ClientGraphics graphics, class_327 font, int panelLeft, int panelTop,
            int panelWidth, class_2561 title) {
        graphics.drawCenteredString(font, title, panelLeft + panelWidth / 2, panelTop + 17, 0xFFC7C9CB);
    }

    /**
     * Width is 44% of the screen clamped to 320..520, then limited to the screen width minus 24
     * (at least 1). An 854 px screen gives 375; a 300 px screen gives 320, which is limited to
     * 276.
     */
    public static int keyHelpPanelWidth(int screenWidth) {
        int maxWidth = Math.max(1, screenWidth - 24);
        int preferred = Math.min(520, Math.max(320, screenWidth * 44 / 100));
        return Math.min(maxWidth, preferred);
    }

    /**
     * Width is the text width plus 32, at least 64 (or available if that is smaller), and never
     * above available, which is itself raised to at least 1. With available 327, text 20 px wide
     * gives max(64, 52) = 64, and text 150 px wide gives 182.
     */
    public static int keyHelpKeycapWidth(class_327 font, class_2561 key, int available) {
        int max = Math.max(1, available);
        int requested = Math.max(Math.min(64, max), font.method_27525(key) + 32);
        return Math.min(max, requested);
    }

    public static int keyHelpKeycapHeight(class_327 font, class_2561 key, int keycapWidth) {
        return keyHelpKeycapHeight(font, key, keycapWidth, 56);
    }

    /**
     * Wraps the key text to keycapWidth minus 24 and allows 12 px per line (at least one) plus 20,
     * never going below minimumHeight. With the default of 56, one line gives 32 and so 56, while
     * four lines give 68.
     */
    public static int keyHelpKeycapHeight(class_327 font, class_2561 key, int keycapWidth, int minimumHeight) {
        List<class_5481> lines = font.method_1728(key, Math.max(1, keycapWidth - 24));
        int textHeight = Math.max(1, lines.size()) * 12;
        return Math.max(minimumHeight, textHeight + 20);
    }

    public static void drawKeyHelpSlot(ClientGraphics graphics, class_327 font, int left, int top, int width,
            int height, class_2561 key) {
        int right = left + width;
        int bottom = top + height;
        graphics.fill(left, top, right, bottom, 0xFF050607);
        graphics.fill(left + 2, top + 2, right - 2, bottom - 2, 0xFFA2A5A9);
        graphics.fill(left + 5, top + 5, right - 5, bottom - 5, 0xFF484B4F);
        graphics.fill(left + 8, top + 8, right - 8, bottom - 8, 0xFF64666A);
        graphics.fill(left + 11, top + 11, right - 11, bottom - 11, 0xFF56585C);
        graphics.fill(left + 4, top + 4, right - 4, top + 6, 0xFFD0D2D4);
        graphics.fill(left + 4, top + 4, left + 6, bottom - 4, 0xFFBFC2C5);
        graphics.fill(left + 4, bottom - 6, right - 4, bottom - 4, 0xFF292B2E);
        graphics.fill(right - 6, top + 4, right - 4, bottom - 4, 0xFF292B2E);
        // Wraps to the same width minus 24 as keyHelpKeycapHeight, so the line count matches the
        // height computed there.
        List<class_5481> lines = font.method_1728(key, Math.max(1, width - 24));
        // Centers the block of lines vertically and shifts it 2 px down; a height of 56 with one
        // line starts at top + 24.
        int y = top + (height - lines.size() * 12) / 2 + 2;
        for (class_5481 line : lines) {
            graphics.drawCenteredString(font, line, left + width / 2, y, 0xFFFFFFFF);
            y += 12;
        }
    }

    /**
     * These let code outside ClientScreen reach background drawing that a screen may override, as
     * CustomKeyScreen does with renderControlBackground.
     */
    public static void renderScreenBackground(ClientScreen screen, ClientGraphics graphics, int mouseX,
            int mouseY, float partialTick) {
        screen.renderControlBackground(graphics, mouseX, mouseY, partialTick);
    }

    public static void renderMenuBackground(ClientScreen screen, ClientGraphics graphics, int mouseX,
            int mouseY, float partialTick) {
        screen.renderControlMenuBackground(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Wrapper over class_4185.class_7840; bounds returns this for chaining, and build returns the
     * finished class_4185.
     */
    public static final class Builder {
        private final class_4185.class_7840 delegate;

        private Builder(class_4185.class_7840 delegate) {
            this.delegate = delegate;
        }

        public Builder bounds(int x, int y, int width, int height) {
            delegate.method_46434(x, y, width, height);
            return this;
        }

        public class_4185 build() {
            return delegate.method_46431();
        }
    }
}
