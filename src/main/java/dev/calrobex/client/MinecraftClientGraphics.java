/*
 * Adapts the native class_332 drawing object to the ClientGraphics interface so screen code draws
 * through one type. Each call forwards its arguments unchanged to one class_332 method, with
 * overloads for class_2561, class_5481 and plain String text.
 */
package dev.calrobex.client;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;

public final class MinecraftClientGraphics implements ClientGraphics {
    private final class_332 graphics;

    public MinecraftClientGraphics(class_332 graphics) {
        this.graphics = graphics;
    }

    @Override
    public Object nativeHandle() {
        return graphics;
    }

    /**
     * fill takes corner coordinates, left, top, right and bottom, not a width and height.
     */
    @Override public void fill(int left, int top, int right, int bottom, int color) { graphics.method_25294(left, top, right, bottom, color); }
    /**
     * Pairs with disableScissor; each enable should be followed by a disable once the clipped
     * drawing is done.
     */
    @Override public void enableScissor(int left, int top, int right, int bottom) { graphics.method_44379(left, top, right, bottom); }
    @Override public void disableScissor() { graphics.method_44380(); }
    @Override public void drawCenteredString(class_327 font, class_2561 text, int centerX, int y, int color) { graphics.method_27534(font, text, centerX, y, color); }
    @Override public void drawCenteredString(class_327 font, class_5481 text, int centerX, int y, int color) { graphics.method_35719(font, text, centerX, y, color); }
    @Override public void drawString(class_327 font, class_2561 text, int x, int y, int color) { graphics.method_27535(font, text, x, y, color); }
    @Override public void drawString(class_327 font, String text, int x, int y, int color) { graphics.method_25303(font, text, x, y, color); }
    @Override public void drawString(class_327 font, class_5481 text, int x, int y, int color) { graphics.method_35720(font, text, x, y, color); }
    @Override public void drawCenteredString(class_327 font, String text, int centerX, int y, int color) { graphics.method_25300(font, text, centerX, y, color); }
}
