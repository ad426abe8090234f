/*
 * Shows a toast by mapping each of the four ClientToast styles to a fixed class_370.class_371
 * constant and passing it, with the title and body, to class_370.method_1990.
 */
package dev.calrobex.fabric;

import dev.calrobex.client.ClientToast;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_370;

final class FabricToastSupport {
    private FabricToastSupport() {}

    static void show(ClientToast style, class_2561 title, class_2561 body) {
        // The switch expression has no default, so a new ClientToast value will not compile here
        // until it is given a constant.
        class_370.class_371 id =
                switch (style) {
                    case STARTUP_HELP -> class_370.class_371.field_2218;
                    case WORLD_HELP -> class_370.class_371.field_36445;
                    case RUNTIME_CONFLICT -> class_370.class_371.field_39915;
                    case CONTROLS_IMPORTED -> class_370.class_371.field_2220;
                };
        class_370.method_1990(class_310.method_1551().method_1566(), id, title, body);
    }
}
