/* Stand-in for Minecraft's FormattedCharSequence (class_5481), not the real class: a line of text as the font lays it out. */
package net.minecraft;

/** One laid-out line of text. */
@FunctionalInterface
public interface class_5481 {
    String string();
}
