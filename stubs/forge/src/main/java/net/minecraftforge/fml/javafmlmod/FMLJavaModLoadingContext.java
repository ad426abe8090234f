/* Stand-in for FML's FMLJavaModLoadingContext, not the real class: the loading context of the mod being constructed. */
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModContainer;

public final class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext active;

    private final ModContainer container;

    private FMLJavaModLoadingContext(ModContainer container) {
        this.container = container;
    }

    /** The context of the mod whose constructor is running. */
    public static FMLJavaModLoadingContext get() {
        if (active == null) {
            throw new IllegalStateException("No mod is being loaded");
        }
        return active;
    }

    /** Set by the loader while it constructs the mod (null afterwards). */
    public static void setActive(ModContainer container) {
        active = container == null ? null : new FMLJavaModLoadingContext(container);
    }

    public IEventBus getModEventBus() {
        return container.getEventBus();
    }
}
