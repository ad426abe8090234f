/* Stand-in for Minecraft's MouseHandler, not the real class: where GLFW's cursor and button callbacks arrive. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** The cursor moved (window and GUI coordinates are the same here: the GUI scale is 1). */
    public void onMove(long window, double x, double y) {
        if (window != minecraft.getWindow().getWindow()) {
            return;
        }
        xpos = x;
        ypos = y;
        if (minecraft.screen != null) {
            minecraft.screen.mouseMoved(x, y);
        }
    }

    /** Frees the cursor for a screen: it comes back to the middle of the window. */
    public void releaseMouse() {
        // Only the stored position changes in this stub; Minecraft also moves the GLFW cursor
        // there and makes it visible.
        xpos = minecraft.getWindow().getScreenWidth() / 2.0;
        ypos = minecraft.getWindow().getScreenHeight() / 2.0;
    }

    /** A button went down (action 1) or up (0): an open screen gets the click, else the button's key mappings. */
    public void onPress(long window, int button, int action, int modifiers) {
        if (window != minecraft.getWindow().getWindow()) {
            return;
        }
        boolean pressed = action == 1;
        Screen screen = minecraft.screen;
        if (screen != null) {
            if (pressed) {
                screen.mouseClicked(xpos, ypos, button);
            } else {
                screen.mouseReleased(xpos, ypos, button);
            }
            return;
        }
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
        KeyMapping.set(key, pressed);
        if (pressed) {
            KeyMapping.click(key);
        }
    }
}
