/*
 * Stand-in for Minecraft's ChatScreen (its intermediary name is not used by CONTROL Keybind, so it carries a plain
 * name), not the real class: a focused edit box; Enter sends (the message goes nowhere) and closes.
 */
package net.minecraft;

import static org.lwjgl.glfw.GLFW.*;

/** The chat screen, opened with some initial text ("" or "/"). */
public class ChatScreen extends class_437 {
    private final String initial;
    private class_342 input;

    public ChatScreen(String initial) {
        super(class_2561.method_43471("chat_screen.title"));
        this.initial = initial;
    }

    @Override
    protected void method_25426() {
        input = new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12, class_2561.method_43471("chat.editBox"));
        input.setMaxLength(256);
        input.setValue(initial);
        addWidget(input);
        setFocused(input);
    }

    @Override
    public boolean method_25404(int key, int scanCode, int modifiers) {
        if (super.method_25404(key, scanCode, modifiers)) {
            return true;
        }
        if (key == GLFW_KEY_ENTER || key == GLFW_KEY_KP_ENTER) {
            field_22787.method_1507(null);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
