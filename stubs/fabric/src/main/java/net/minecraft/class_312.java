/* Stand-in for Minecraft's MouseHandler (class_312), not the real class: only what CONTROL Keybind calls (plain names for the rest). */
package net.minecraft;

/** Takes the window's mouse button events: to the open screen at the pointer, else to the mapping of that button. */
public class class_312 {
    private final class_310 minecraft;
    /** The pointer, in the screen's (GUI-scaled) coordinates. */
    private double xpos;
    private double ypos;

    public class_312(class_310 minecraft) {
        this.minecraft = minecraft;
    }

    public void setPosition(double x, double y) {
        xpos = x;
        ypos = y;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** onPress(window, button, action, modifiers) */
    public void method_1601(long window, int button, int action, int modifiers) {
        if (window != minecraft.window) {
            return;
        }
        boolean press = action == 1;
        class_437 screen = minecraft.field_1755;
        if (screen != null) {
            // A release never reaches the screen here. The game passes it to the screen's
            // mouseReleased.
            if (press) {
                screen.method_25402(xpos, ypos, button);
            }
            return;
        }
        class_3675.class_306 input = class_3675.class_307.field_1672.method_1447(button);
        class_304.method_1416(input, press);
        if (press) {
            class_304.click(input);
        }
    }
}
