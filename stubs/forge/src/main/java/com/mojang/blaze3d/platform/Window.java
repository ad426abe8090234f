/* Stand-in for Minecraft's Window, not the real class: a fixed-size window that remembers which keys are held. */
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class Window {
    private static final long HANDLE = 1L;
    private final Set<Integer> heldKeys = new HashSet<>();

    /** The GLFW window handle. */
    public long getWindow() {
        return HANDLE;
    }

    public int getGuiScaledWidth() {
        // Fixed here; the real size follows the window and GUI scale.
        return 427;
    }

    public int getGuiScaledHeight() {
        return 240;
    }

    public int getScreenWidth() {
        return getGuiScaledWidth();
    }

    public int getScreenHeight() {
        return getGuiScaledHeight();
    }

    /** What GLFW's key state would say after a press (true) or release (false) of the key. */
    public void setKeyHeld(int key, boolean held) {
        if (held) {
            heldKeys.add(key);
        } else {
            heldKeys.remove(key);
        }
    }

    boolean isKeyHeld(int key) {
        return heldKeys.contains(key);
    }
}
