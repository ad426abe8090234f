/* Stand-in for Minecraft's Font, not the real class: every character 6 px wide (space 4), lines 9 px high. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public final class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += text.charAt(i) == ' ' ? 4 : 6;
        }
        return width;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** The longest start of the text that fits the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && width(text.substring(0, end + 1)) <= maxWidth) {
            end++;
        }
        return text.substring(0, end);
    }

    /** Wraps the text into lines no wider than maxWidth, breaking at spaces (and inside words longer than a line). */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ", -1)) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (width(candidate) <= maxWidth) {
                    line = candidate;
                    continue;
                }
                if (!line.isEmpty()) {
                    lines.add(FormattedCharSequence.forward(line));
                }
                line = word;
                while (width(line) > maxWidth && line.length() > 1) {
                    String head = plainSubstrByWidth(line, maxWidth);
                    head = head.isEmpty() ? line.substring(0, 1) : head;
                    lines.add(FormattedCharSequence.forward(head));
                    line = line.substring(head.length());
                }
            }
            lines.add(FormattedCharSequence.forward(line));
        }
        return lines;
    }
}
