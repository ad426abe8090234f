/* Stand-in for Minecraft's MultiLineEditBox (class_7529), not the real class: only what CONTROL Keybind calls (plain names for the rest). */
package net.minecraft;

import static org.lwjgl.glfw.GLFW.*;

/** A text area: while focused it takes typed characters, Enter as a line break and Backspace. */
public class class_7529 extends AbstractWidget {
    private String value = "";

    public class_7529(class_327 font, int x, int y, int width, int height, class_2561 placeholder, class_2561 message) {
        super(x, y, width, height, message);
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean method_25404(int key, int scanCode, int modifiers) {
        if (!method_25370()) {
            return false;
        }
        // Edits happen only at the end here; the real box edits at its cursor.
        if (key == GLFW_KEY_ENTER || key == GLFW_KEY_KP_ENTER) {
            value += "\n";
            return true;
        }
        if (key == GLFW_KEY_BACKSPACE && !value.isEmpty()) {
            value = value.substring(0, value.length() - 1);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25400(char character, int modifiers) {
        if (!method_25370() || character < ' ' || character == 127) {
            return false;
        }
        value += character;
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        setFocused(true);
    }
}
