/* Stand-in for FML's ModLoader, not the real class: posts mod bus events to every mod's bus. */
package net.minecraftforge.fml;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public final class ModLoader {
    private static final ModLoader INSTANCE = new ModLoader();

    private ModLoader() {
    }

    public static ModLoader get() {
        return INSTANCE;
    }

    public <T extends Event & IModBusEvent> void postEvent(T event) {
        for (ModContainer container : ModList.get().containers()) {
            if (container.getEventBus() != null) {
                container.getEventBus().post(event);
            }
        }
    }
}
