/* Stand-in for Sophisticated Backpacks' mod class, not the real one: registers its key and its tick handler. */
package net.p3pp3rf1y.sophisticatedbackpacks;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.p3pp3rf1y.sophisticatedbackpacks.client.KeybindHandler;

@Mod(SophisticatedBackpacks.MOD_ID)
public final class SophisticatedBackpacks {
    public static final String MOD_ID = "sophisticatedbackpacks";

    public SophisticatedBackpacks(IEventBus modBus) {
        modBus.addListener(KeybindHandler::registerKeyMappings);
        NeoForge.EVENT_BUS.addListener(KeybindHandler::onClientTick);
    }
}
