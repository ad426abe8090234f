/* Stand-in for Minecraft's KeyboardHandler with Forge's hooks, not the real class: where GLFW's key and character callbacks arrive. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * A key went down (action 1), repeated (2) or up (0). An open screen gets it first, between Forge's
     * KeyPressed.Pre and (when the screen did not take it) KeyPressed.Post events; a key the screen took goes no
     * further. The key mappings follow the others: pressed only while no screen is open, released always. Forge's
     * InputEvent.Key ends the handling.
     */
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        // Unlike the game's handler, F3 combinations, F11, screenshots and the narrator key get no
        // handling here.
        if (window != minecraft.getWindow().getWindow()) {
            return;
        }
        Screen screen = minecraft.f_91080_;
        if (screen != null) {
            boolean taken = action == 0
                    ? screen.keyReleased(key, scanCode, modifiers)
                    : onScreenKeyPressed(screen, key, scanCode, modifiers);
            if (taken) {
                return;
            }
        }
        InputConstants.Key inputKey = InputConstants.m_84827_(key, scanCode);
        if (action == 0 || minecraft.f_91080_ == null) {
            KeyMapping.set(inputKey, action != 0);
            if (action == 1) {
                KeyMapping.click(inputKey);
            }
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, scanCode, action, modifiers));
    }

    private static boolean onScreenKeyPressed(Screen screen, int key, int scanCode, int modifiers) {
        if (MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, key, scanCode, modifiers))) {
            return true;
        }
        if (screen.keyPressed(key, scanCode, modifiers)) {
            return true;
        }
        return MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Post(screen, key, scanCode, modifiers));
    }

    /** A typed character goes to the open screen. */
    public void charTyped(long window, int codePoint, int modifiers) {
        Screen screen = minecraft.f_91080_;
        if (window == minecraft.getWindow().getWindow() && screen != null) {
            // Unlike Forge, no CharacterTyped events are posted around the screen's handling.
            for (char character : Character.toChars(codePoint)) {
                screen.charTyped(character, modifiers);
            }
        }
    }
}
