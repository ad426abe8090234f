/* Stand-in for FML's ModLoader, not the real class: posts mod bus events to every mod's bus. */
package net.neoforged.fml;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public final class ModLoader {
    private ModLoader() {
    }

    public static <T extends Event & IModBusEvent> void postEvent(T event) {
        for (ModContainer container : ModList.get().containers()) {
            if (container.getEventBus() != null) {
                container.getEventBus().post(event);
            }
        }
    }
}
