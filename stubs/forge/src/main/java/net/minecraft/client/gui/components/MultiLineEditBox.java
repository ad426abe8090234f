/* Stand-in for Minecraft's MultiLineEditBox, not the real class: a text area that takes typed characters. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class MultiLineEditBox extends AbstractWidget {
    private String value = "";

    public MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(x, y, width, height, message);
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        if (!visible || !isFocused() || character < ' ') {
            return false;
        }
        value += character;
        return true;
    }
}
