/* Stand-in for Minecraft's MouseHandler with Forge's hooks, not the real class: where GLFW's cursor and button callbacks arrive. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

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
        if (minecraft.f_91080_ != null) {
            minecraft.f_91080_.mouseMoved(x, y);
        }
    }

    /** Frees the cursor for a screen: it comes back to the middle of the window. */
    public void releaseMouse() {
        xpos = minecraft.getWindow().getScreenWidth() / 2.0;
        ypos = minecraft.getWindow().getScreenHeight() / 2.0;
    }

    /**
     * A button went down (action 1) or up (0). Forge's InputEvent.MouseButton.Pre comes first (cancelled, the press
     * goes no further); then an open screen gets the click, else the button's key mappings; then MouseButton.Post.
     */
    public void onPress(long window, int button, int action, int modifiers) {
        if (window != minecraft.getWindow().getWindow()) {
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action, modifiers))) {
            return;
        }
        boolean pressed = action == 1;
        Screen screen = minecraft.f_91080_;
        if (screen != null) {
            boolean taken = pressed ? screen.mouseClicked(xpos, ypos, button) : screen.mouseReleased(xpos, ypos, button);
            if (taken) {
                return;
            }
        } else {
            InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
            KeyMapping.set(key, pressed);
            if (pressed) {
                KeyMapping.click(key);
            }
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(button, action, modifiers));
    }
}
