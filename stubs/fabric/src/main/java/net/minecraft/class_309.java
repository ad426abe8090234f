/* Stand-in for Minecraft's KeyboardHandler (class_309), not the real class: only what CONTROL Keybind calls (plain names for the rest). */
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

/** Takes the window's key and character events and hands them to the screen, else to the key mappings. */
public class class_309 {
    /** The keys held down now (what the game asks GLFW with glfwGetKey). */
    private static final Set<Integer> HELD = new HashSet<>();

    private final class_310 minecraft;

    public class_309(class_310 minecraft) {
        this.minecraft = minecraft;
    }

    public static boolean isKeyDown(int key) {
        return HELD.contains(key);
    }

    /**
     * keyPress(window, key, scanCode, action, modifiers): an open screen gets the key first; a key it does not take
     * sets its mapping held or released, and a press with no screen open also clicks it.
     */
    public void method_1466(long window, int key, int scanCode, int action, int modifiers) {
        if (window != minecraft.window) {
            return;
        }
        if (action == 0) {
            HELD.remove(key);
        } else {
            HELD.add(key);
        }
        class_437 screen = minecraft.field_1755;
        if (screen != null) {
            boolean taken = action == 0 ? screen.keyReleased(key, scanCode, modifiers)
                    : screen.method_25404(key, scanCode, modifiers);
            if (taken) {
                return;
            }
        }
        class_3675.class_306 input = class_3675.method_15985(key, scanCode);
        class_304.method_1416(input, action != 0);
        if (action == 1 && minecraft.field_1755 == null) {
            class_304.click(input);
        }
    }

    /** charTyped(window, codePoint, modifiers): to the open screen. */
    public void charTyped(long window, int codePoint, int modifiers) {
        class_437 screen = minecraft.field_1755;
        if (window != minecraft.window || screen == null) {
            return;
        }
        for (char character : Character.toChars(codePoint)) {
            screen.method_25400(character, modifiers);
        }
    }
}
