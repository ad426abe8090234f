/* Stand-in for Minecraft's NarratableEntry, not the real interface: a widget narration can read (narration is not modelled). */
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
