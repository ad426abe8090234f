/*
 * Holds the two checks that touch game classes directly: whether a screen is a class_6599
 * instance, and which category string a mapping reports through method_1423.
 */
package dev.calrobex.fabric;

import net.minecraft.class_304;
import net.minecraft.class_437;
import net.minecraft.class_6599;

final class FabricVersionSupport {
    private FabricVersionSupport() {}

    static boolean isControlsScreen(class_437 screen) {
        return screen instanceof class_6599;
    }

    static String categoryId(class_304 mapping) {
        return mapping.method_1423();
    }
}
