/*
 * Classifies input as WORLD, TEXT_INPUT or SCREEN from the current class_437. No screen means
 * WORLD. TEXT_INPUT needs a focused element that is either a class_342 passing both method_25370
 * and method_20315, or a class_7529 passing method_25370. Anything else is SCREEN.
 */
package dev.calrobex.client;

import dev.calrobex.common.context.InputContext;

import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_7529;

public final class ClientContextDetector {
    private ClientContextDetector() {}

    public static InputContext detect(class_310 minecraft) {
        return detect(CalroBexClient.currentScreen());
    }

    public static InputContext detect(class_437 screen) {
        if (screen == null) {
            return InputContext.WORLD;
        }

        class_364 focused = screen.method_25399();
        if (focused instanceof class_342 editBox && editBox.method_25370() && editBox.method_20315()) {
            return InputContext.TEXT_INPUT;
        }
        if (focused instanceof class_7529 multiLine && multiLine.method_25370()) {
            return InputContext.TEXT_INPUT;
        }
        return InputContext.SCREEN;
    }

    public static boolean isTextInputActive(class_310 minecraft) {
        return detect(minecraft) == InputContext.TEXT_INPUT;
    }
}
