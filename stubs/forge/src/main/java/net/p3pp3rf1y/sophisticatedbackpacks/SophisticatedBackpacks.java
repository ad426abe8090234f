/* Stand-in for Sophisticated Backpacks' mod class, not the real one: registers its key and its tick handler. */
package net.p3pp3rf1y.sophisticatedbackpacks;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.p3pp3rf1y.sophisticatedbackpacks.client.KeybindHandler;

@Mod(SophisticatedBackpacks.MOD_ID)
public final class SophisticatedBackpacks {
    public static final String MOD_ID = "sophisticatedbackpacks";

    public SophisticatedBackpacks() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.addListener(KeybindHandler::registerKeyMappings);
        MinecraftForge.EVENT_BUS.addListener(KeybindHandler::onClientTick);
    }
}
