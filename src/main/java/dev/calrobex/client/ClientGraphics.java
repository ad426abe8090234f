/*
 * Drawing interface that screens and list entries render through; ClientScreen and ClientListEntry
 * pass in a MinecraftClientGraphics wrapping a class_332. ClientScreen casts nativeHandle back to
 * class_332 for inherited rendering, so implementations used there must return one.
 */
package dev.calrobex.client;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_5481;

public interface ClientGraphics {
    Object nativeHandle();

    void fill(int left, int top, int right, int bottom, int color);

    void enableScissor(int left, int top, int right, int bottom);

    void disableScissor();

    void drawCenteredString(class_327 font, class_2561 text, int centerX, int y, int color);

    void drawCenteredString(class_327 font, class_5481 text, int centerX, int y, int color);

    void drawString(class_327 font, class_2561 text, int x, int y, int color);

    void drawString(class_327 font, String text, int x, int y, int color);

    void drawString(class_327 font, class_5481 text, int x, int y, int color);

    void drawCenteredString(class_327 font, String text, int centerX, int y, int color);
}
