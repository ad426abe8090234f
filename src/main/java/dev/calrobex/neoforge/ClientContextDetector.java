/*
 * Classifies where keyboard input is going right now. No open screen means the world, a focused
 * single-line or multi-line text box means text input, and any other screen means a plain screen
 * context.
 */
package dev.calrobex.neoforge;

import dev.calrobex.common.context.InputContext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

public final class ClientContextDetector {
    private ClientContextDetector() {
    }

    public static InputContext detect(Minecraft minecraft) {
        return detect(minecraft.screen);
    }

    public static InputContext detect(Screen screen) {
        if (screen == null) {
            return InputContext.WORLD;
        }
        GuiEventListener focused = screen.getFocused();
        // A single-line box counts only while it is focused and accepts input, so a focused box
        // that cannot be edited falls through to SCREEN.
        if (focused instanceof EditBox editBox && editBox.isFocused() && editBox.canConsumeInput()) {
            return InputContext.TEXT_INPUT;
        }
        if (focused instanceof MultiLineEditBox && focused.isFocused()) {
            return InputContext.TEXT_INPUT;
        }
        return InputContext.SCREEN;
    }

    public static boolean isTextInputActive(Minecraft minecraft) {
        return detect(minecraft) == InputContext.TEXT_INPUT;
    }
}
