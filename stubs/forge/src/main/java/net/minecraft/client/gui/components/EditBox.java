/* Stand-in for Minecraft's EditBox, not the real class: a one-line text field with a cursor at its end. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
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

    public boolean isEditable() {
        return editable;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean canConsumeInput() {
        return isVisible() && isFocused() && isEditable();
    }

    public void insertText(String text) {
        setValue(value + text);
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        if (!canConsumeInput() || character < ' ' || character == 127) {
            return false;
        }
        insertText(String.valueOf(character));
        return true;
    }

    /** Editing keys (Backspace, Delete, arrows, Home, End) are taken; characters come through charTyped. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        return switch (keyCode) {
            case 259 -> {
                if (!value.isEmpty()) {
                    setValue(value.substring(0, value.length() - 1));
                }
                yield true;
            }
            // Delete, the arrows, Home and End are taken but change nothing in this stub, whereas
            // Minecraft's EditBox deletes after the cursor or moves it; copy, paste and select-all
            // shortcuts fall through to false here.
            case 261, 262, 263, 268, 269 -> true;
            default -> false;
        };
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        boolean over = visible && isMouseOver(mouseX, mouseY);
        setFocused(over);
        return over && button == 0;
    }
}
