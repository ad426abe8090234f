/* Stand-in for Minecraft's FormattedCharSequence, not the real class: one line of text made by Font.split. */
package net.minecraft.util;

public interface FormattedCharSequence {
    /** The characters of this line. */
    String text();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
