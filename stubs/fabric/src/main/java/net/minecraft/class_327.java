/*
 * Stand-in for Minecraft's Font (class_327), not the real class: only what CONTROL Keybind calls. Every character is
 * 6 px wide (a space 4), a line 9 px high.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Measures and wraps text. */
public class class_327 {
    public int width(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            // Here a § formatting code counts 6 px per character. The game's font gives formatting
            // codes no width.
            width += text.charAt(i) == ' ' ? 4 : 6;
        }
        return width;
    }

    /** width(text) */
    public int method_27525(class_2561 text) {
        return width(text.getString());
    }

    /** plainSubstrByWidth(text, width): the longest start of the text that fits. */
    public String method_27523(String text, int maxWidth) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += text.charAt(i) == ' ' ? 4 : 6;
            if (width > maxWidth) {
                return text.substring(0, i);
            }
        }
        return text;
    }

    /** split(text, width): lines that fit the width, broken at spaces (inside a word that is too long) and at line breaks. */
    public List<class_5481> method_1728(class_2561 text, int maxWidth) {
        List<class_5481> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ", -1)) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (width(joined) <= maxWidth) {
                    line = joined;
                    continue;
                }
                if (!line.isEmpty()) {
                    lines.add(sequence(line));
                }
                line = word;
                while (width(line) > maxWidth) {
                    String head = method_27523(line, maxWidth);
                    head = head.isEmpty() ? line.substring(0, 1) : head;
                    lines.add(sequence(head));
                    line = line.substring(head.length());
                }
            }
            lines.add(sequence(line));
        }
        return lines;
    }

    private static class_5481 sequence(String line) {
        return () -> line;
    }
}
