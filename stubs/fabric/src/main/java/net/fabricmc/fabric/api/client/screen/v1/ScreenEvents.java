/* Stand-in for Fabric API's ScreenEvents, not the real class: only what CONTROL Keybind calls. */
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_437;

/** Screen events. */
public final class ScreenEvents {
    /** Fired after a screen has been laid out (init), when it opens and when it is resized. */
    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, width, height) -> {
        for (AfterInit listener : listeners) {
            listener.afterInit(client, screen, width, height);
        }
    });

    private ScreenEvents() {
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }
}
