/* Stand-in for Minecraft's GuiEventListener (class_364), not the real class: only what CONTROL Keybind calls (plain names for the rest). */
package net.minecraft;

/** Something on a screen that takes mouse and keyboard input. */
public interface class_364 {
    /** mouseClicked(x, y, button) */
    default boolean method_25402(double mouseX, double mouseY, int button) {
        return false;
    }

    /** mouseScrolled(x, y, delta) */
    default boolean method_25401(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** keyPressed(key, scanCode, modifiers) */
    default boolean method_25404(int key, int scanCode, int modifiers) {
        return false;
    }

    default boolean keyReleased(int key, int scanCode, int modifiers) {
        return false;
    }

    /** charTyped(character, modifiers) */
    default boolean method_25400(char character, int modifiers) {
        return false;
    }

    default boolean isMouseOver(double mouseX, double mouseY) {
        return false;
    }

    void setFocused(boolean focused);

    /** isFocused() */
    boolean method_25370();
}
