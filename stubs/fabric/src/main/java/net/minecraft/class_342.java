/* Stand-in for Minecraft's EditBox (class_342), not the real class: only what CONTROL Keybind calls (plain names for the rest). */
package net.minecraft;

import static org.lwjgl.glfw.GLFW.*;

/**
 * A one-line text box. While it has focus it takes typed characters and Backspace/Delete; other keys it leaves to
 * the screen (and from there to the key mappings).
 */
public class class_342 extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(value);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** canConsumeInput(): visible, focused and editable. */
    public boolean method_20315() {
        return visible && method_25370() && editable;
    }

    @Override
    public boolean method_25404(int key, int scanCode, int modifiers) {
        if (!method_20315()) {
            return false;
        }
        // Both keys drop the last character here. The real EditBox edits at its cursor: Backspace
        // before it, Delete after it.
        if (key == GLFW_KEY_BACKSPACE || key == GLFW_KEY_DELETE) {
            if (!value.isEmpty()) {
                value = value.substring(0, value.length() - 1);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25400(char character, int modifiers) {
        if (!method_20315() || character < ' ' || character == 127 || character == '\u00a7') {
            return false;
        }
        setValue(value + character);
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        setFocused(true);
    }
}
