/*
 * Mod entry point that, on the physical client only, adds CalroBexClient's key-mapping
 * registration to the mod event bus and its static handlers to the NeoForge game bus; on a
 * dedicated server the constructor does nothing.
 */
package dev.calrobex;

import com.mojang.logging.LogUtils;

import dev.calrobex.neoforge.CalroBexClient;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(CalroBexMod.MOD_ID)
public final class CalroBexMod {
    public static final String MOD_ID = "calrobex";
    private static final Logger LOGGER = LogUtils.getLogger();

    public CalroBexMod(final IEventBus modEventBus) {
        // CalroBexClient is reached only inside this branch, so nothing from it runs outside the
        // physical client.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modEventBus.addListener(CalroBexClient::registerKeyMappings);
            NeoForge.EVENT_BUS.register(CalroBexClient.class);
            LOGGER.info("CONTROL Keybind client integration initialized");
        }
    }
}
