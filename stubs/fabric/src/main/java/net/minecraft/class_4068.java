/* Stand-in for Minecraft's Renderable (class_4068), not the real class: only what CONTROL Keybind calls. */
package net.minecraft;

/** Something a screen renders each frame. */
public interface class_4068 {
    /** render(graphics, mouseX, mouseY, partialTick) */
    void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick);
}
