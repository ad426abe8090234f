/* Stand-in for Minecraft's FormattedText, not the real class: text that can be measured and split. */
package net.minecraft.network.chat;

public interface FormattedText {
    /** The plain text, as shown. */
    String getString();
}
