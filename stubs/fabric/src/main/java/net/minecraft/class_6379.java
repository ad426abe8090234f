/* Stand-in for Minecraft's NarratableEntry (class_6379), not the real class: the narrator is left out, so it only marks. */
package net.minecraft;

/** Something the narrator can read; a screen's widgets are narratable. */
public interface class_6379 {
}
