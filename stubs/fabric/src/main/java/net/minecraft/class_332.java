/*
 * Stand-in for Minecraft's GuiGraphics (class_332), not the real class: only what CONTROL Keybind calls. Nothing is
 * drawn; the strings are recorded, in order, so the console can show them.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Draws one frame of a screen. */
public class class_332 {
    private final List<String> strings = new ArrayList<>();

    /** The strings drawn so far, in order. */
    public List<String> strings() {
        return strings;
    }

    /**
     * This stub only records the text and draws nothing, unlike GuiGraphics; its fill and scissor
     * methods do nothing at all.
     */
    private int draw(class_327 font, String text, int x) {
        strings.add(text);
        return x + font.width(text);
    }

    /** fill(left, top, right, bottom, color) */
    public void method_25294(int left, int top, int right, int bottom, int color) {
    }

    /** enableScissor(left, top, right, bottom) */
    public void method_44379(int left, int top, int right, int bottom) {
    }

    /** disableScissor() */
    public void method_44380() {
    }

    /** drawString(font, String, x, y, color) */
    public int method_25303(class_327 font, String text, int x, int y, int color) {
        return draw(font, text, x);
    }

    /** drawString(font, Component, x, y, color) */
    public int method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        return draw(font, text.getString(), x);
    }

    /** drawString(font, FormattedCharSequence, x, y, color) */
    public int method_35720(class_327 font, class_5481 text, int x, int y, int color) {
        return draw(font, text.string(), x);
    }

    /** drawCenteredString(font, String, centerX, y, color) */
    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        draw(font, text, centerX - font.width(text) / 2);
    }

    /** drawCenteredString(font, Component, centerX, y, color) */
    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_25300(font, text.getString(), centerX, y, color);
    }

    /** drawCenteredString(font, FormattedCharSequence, centerX, y, color) */
    public void method_35719(class_327 font, class_5481 text, int centerX, int y, int color) {
        method_25300(font, text.string(), centerX, y, color);
    }
}
