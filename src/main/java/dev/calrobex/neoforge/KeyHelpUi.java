/*
 * Paints bevelled frames and keycaps as stacks of filled rectangles, each inset further and drawn
 * over the previous ones, so the call order decides what stays visible. The sizing helpers and
 * drawKeySlot wrap key text at width minus 24 and step 12 pixels per line. A slot measured with
 * keycapHeight therefore fits the lines that drawKeySlot draws at the same width. Every method is
 * static and holds no state, so callers supply positions on each frame.
 */
package dev.calrobex.neoforge;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Shared drawing helpers for bevelled panels and keycaps.
 */
final class KeyHelpUi
{
    private KeyHelpUi() {}

    static void drawPanel(GuiGraphics graphics, int left, int top, int width, int height)
    {
        final int right = left + width;
        final int bottom = top + height;

        // The shadow is offset 5 down and right and drawn first, so the opaque frame covers it
        // except along the right and bottom edges.
        graphics.fill(left + 5, top + 5, right + 5, bottom + 5, 0x90000000);
        // The following fills are inset by 2, 5, 8 and 12 pixels, each overwriting the centre of
        // the one before, which leaves concentric bands.
        graphics.fill(left, top, right, bottom, 0xFF08090A);
        graphics.fill(left + 2, top + 2, right - 2, bottom - 2, 0xFF9B9EA2);
        graphics.fill(left + 5, top + 5, right - 5, bottom - 5, 0xFF4D5054);
        graphics.fill(left + 8, top + 8, right - 8, bottom - 8, 0xFF191A1D);
        graphics.fill(left + 12, top + 12, right - 12, bottom - 12, 0xF0141517);

        // Two-pixel edge strips at inset 4 are drawn last over the bands: top and left in one pair
        // of shades, bottom and right in another, which gives the bevel.
        graphics.fill(left + 4, top + 4, right - 4, top + 6, 0xFFD0D2D4);
        graphics.fill(left + 4, top + 4, left + 6, bottom - 4, 0xFFC0C3C6);
        graphics.fill(left + 4, bottom - 6, right - 4, bottom - 4, 0xFF27292C);
        graphics.fill(right - 6, top + 4, right - 4, bottom - 4, 0xFF282A2D);
    }

    static void drawMainPanel(GuiGraphics graphics, int left, int top, int width, int height)
    {
        final int right = left + width;
        final int bottom = top + height;

        // This is the same scheme as drawPanel with a 4-pixel shadow and a single inner band,
        // which leaves a wider plain body.
        graphics.fill(left + 4, top + 4, right + 4, bottom + 4, 0x90000000);
        graphics.fill(left, top, right, bottom, 0xFF08090A);
        graphics.fill(left + 2, top + 2, right - 2, bottom - 2, 0xFF92969A);
        graphics.fill(left + 5, top + 5, right - 5, bottom - 5, 0xFF191A1D);
        graphics.fill(left + 4, top + 4, right - 4, top + 6, 0xFFD0D2D4);
        graphics.fill(left + 4, top + 4, left + 6, bottom - 4, 0xFFC0C3C6);
        graphics.fill(left + 4, bottom - 6, right - 4, bottom - 4, 0xFF27292C);
        graphics.fill(right - 6, top + 4, right - 4, bottom - 4, 0xFF282A2D);
    }

    static void drawHeader(GuiGraphics graphics, Font font, int left, int top, int width, Component title)
    {
        graphics.drawCenteredString(font, title, left + width / 2, top + 17, 0xFFC7C9CB);
    }

    static int panelWidth(int screenWidth)
    {
        // The target is 44% of the screen width clamped to 320..520; a 1000-wide screen gives 440,
        // and a 600-wide one gives 264, raised to 320.
        int width = Math.min(520, Math.max(320, screenWidth * 44 / 100));
        // A final cap at screen width minus 24 (at least 1) can override the 320 floor; a 300-wide
        // screen yields 276.
        return Math.min(Math.max(1, screenWidth - 24), width);
    }

    static int keycapWidth(Font font, Component key, int maximum)
    {
        // The limit is forced to at least 1, and the 64 floor shrinks to the limit, so the result
        // never exceeds maximum; 20-pixel text with maximum 200 gives max(64, 52) = 64.
        final int limit = Math.max(1, maximum);
        final int minimum = Math.min(limit, 64);
        return Math.min(limit, Math.max(minimum, font.width(key) + 32));
    }

    static int keycapHeight(Font font, Component key, int width)
    {
        return keycapHeight(font, key, width, 56);
    }

    static int keycapHeight(Font font, Component key, int width, int minimum)
    {
        // Empty text still counts as one line; the height is lines*12 + 20, so 3 lines give 56
        // (the default floor) and 4 lines give 68.
        final int lines = Math.max(1, font.split(key, Math.max(1, width - 24)).size());
        return Math.max(minimum, lines * 12 + 20);
    }

    static void drawKeySlot(GuiGraphics graphics, Font font, int left, int top, int width, int height, Component key)
    {
        final int right = left + width;
        final int bottom = top + height;

        // The slot uses the panel's inset scheme with bands at 2, 5, 8 and 11 pixels.
        graphics.fill(left, top, right, bottom, 0xFF050607);
        graphics.fill(left + 2, top + 2, right - 2, bottom - 2, 0xFFA2A5A9);
        graphics.fill(left + 5, top + 5, right - 5, bottom - 5, 0xFF484B4F);
        graphics.fill(left + 8, top + 8, right - 8, bottom - 8, 0xFF64666A);
        graphics.fill(left + 11, top + 11, right - 11, bottom - 11, 0xFF56585C);

        graphics.fill(left + 4, top + 4, right - 4, top + 6, 0xFFD0D2D4);
        graphics.fill(left + 4, top + 4, left + 6, bottom - 4, 0xFFBFC2C5);
        graphics.fill(left + 4, bottom - 6, right - 4, bottom - 4, 0xFF292B2E);
        graphics.fill(right - 6, top + 4, right - 4, bottom - 4, 0xFF292B2E);

        final List<FormattedCharSequence> lines = font.split(key, Math.max(1, width - 24));
        // Centres the block of 12-pixel lines with a 2-pixel nudge; a 56-high slot with 2 lines
        // starts at top + 18.
        int lineY = top + (height - lines.size() * 12) / 2 + 2;
        for (FormattedCharSequence line : lines)
        {
            graphics.drawCenteredString(font, line, left + width / 2, lineY, 0xFFFFFFFF);
            lineY += 12;
        }
    }
}
