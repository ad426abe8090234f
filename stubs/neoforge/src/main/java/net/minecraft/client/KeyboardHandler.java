/* Stand-in for Minecraft's KeyboardHandler, not the real class: where GLFW's key and character callbacks arrive. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * A key went down (action 1), repeated (2) or up (0). An open screen gets it first, between NeoForge's
     * KeyPressed.Pre and (when the screen did not take it) KeyPressed.Post events. The key mappings follow a key
     * that no screen took: pressed only while no screen is open, released always.
     */
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        if (window != minecraft.getWindow().getWindow()) {
            return;
        }
        Screen screen = minecraft.screen;
        if (screen != null) {
            // Releases go straight to keyReleased here; NeoForge also posts
            // ScreenEvent.KeyReleased.Pre and Post around that call.
            boolean taken = action == 0
                    ? screen.keyReleased(key, scanCode, modifiers)
                    : onScreenKeyPressed(screen, key, scanCode, modifiers);
            if (taken) {
                return;
            }
        }
        InputConstants.Key inputKey = InputConstants.getKey(key, scanCode);
        if (action == 0 || minecraft.screen == null) {
            KeyMapping.set(inputKey, action != 0);
            if (action == 1) {
                KeyMapping.click(inputKey);
            }
        }
    }

    private static boolean onScreenKeyPressed(Screen screen, int key, int scanCode, int modifiers) {
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, key, scanCode, modifiers)).isCanceled()) {
            return true;
        }
        if (screen.keyPressed(key, scanCode, modifiers)) {
            return true;
        }
        return NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Post(screen, key, scanCode, modifiers)).isCanceled();
    }

    /** A typed character goes to the open screen. */
    public void charTyped(long window, int codePoint, int modifiers) {
        Screen screen = minecraft.screen;
        if (window == minecraft.getWindow().getWindow() && screen != null) {
            for (char character : Character.toChars(codePoint)) {
                screen.charTyped(character, modifiers);
            }
        }
    }
}
