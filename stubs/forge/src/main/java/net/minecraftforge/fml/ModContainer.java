/* Stand-in for FML's ModContainer, not the real class: a loaded mod, its bus and (once constructed) its instance. */
package net.minecraftforge.fml;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.forgespi.language.IModInfo;

public final class ModContainer {
    private final IModInfo info;
    private final IEventBus eventBus;

    public ModContainer(IModInfo info, IEventBus eventBus) {
        this.info = info;
        this.eventBus = eventBus;
    }

    public String getModId() {
        return info.getModId();
    }

    public IModInfo getModInfo() {
        return info;
    }

    /** The mod's own event bus, or null for mods without code (Minecraft, Forge). */
    public IEventBus getEventBus() {
        return eventBus;
    }
}
