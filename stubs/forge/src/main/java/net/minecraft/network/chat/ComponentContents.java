/* Stand-in for Minecraft's ComponentContents, not the real class: what a component holds before its siblings. */
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The text these contents show. */
    String text();
}
