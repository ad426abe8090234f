/* Stand-in for Minecraft's GuiGraphics, not the real class: records the strings drawn; fills and scissors draw nothing. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class GuiGraphics {
    private final List<String> drawn = new ArrayList<>();

    /** Every string drawn, in order (for the console's show). */
    public List<String> drawnStrings() {
        return List.copyOf(drawn);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        drawn.add(text);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text.text(), x, y, color);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawCenteredString(font, text.text(), x, y, color);
    }

    /**
     * Empty in this stub, unlike Minecraft's GuiGraphics, which fills the rectangle with the
     * colour; fillGradient and the scissor calls likewise do nothing here.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
    }

    public void disableScissor() {
    }
}
