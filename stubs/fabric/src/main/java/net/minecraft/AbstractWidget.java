/*
 * Stand-in for Minecraft's AbstractWidget (its intermediary name is not used by CONTROL Keybind, so it carries a plain
 * name), not the real class: the members the mod calls on buttons and edit boxes keep their intermediary names.
 */
package net.minecraft;

/** A rectangle on a screen with a message, that can be active, visible and focused. Widgets draw nothing here. */
public abstract class AbstractWidget implements class_364, class_4068, class_6379 {
    private int x;
    private int y;
    protected int width;
    protected int height;
    private class_2561 message;
    private boolean focused;
    /** active */
    public boolean field_22763 = true;
    public boolean visible = true;

    protected AbstractWidget(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** getMessage() */
    public class_2561 method_25369() {
        return message;
    }

    public void setMessage(class_2561 message) {
        this.message = message;
    }

    /** setX(x) */
    public void method_46421(int x) {
        this.x = x;
    }

    /** setY(y) */
    public void method_46419(int y) {
        this.y = y;
    }

    /** setWidth(width) */
    public void method_25358(int width) {
        this.width = width;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return field_22763 && visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** A left click inside an active, visible widget. */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0 || !isMouseOver(mouseX, mouseY)) {
            return false;
        }
        // No click sound plays here, unlike Minecraft, which plays one before onClick.
        onClick(mouseX, mouseY);
        return true;
    }

    public void onClick(double mouseX, double mouseY) {
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }
}
