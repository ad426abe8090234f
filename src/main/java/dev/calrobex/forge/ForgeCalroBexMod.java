/*
 * Loads the mod and, only on the client distribution, wires one ForgeClientPlatform into
 * CalroBexClient and into both Forge event buses, so a dedicated server gets no keybind
 * integration.
 */
package dev.calrobex.forge;

import com.mojang.logging.LogUtils;

import dev.calrobex.client.CalroBexClient;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

@Mod(ForgeCalroBexMod.MOD_ID)
public final class ForgeCalroBexMod {
    public static final String MOD_ID = "calrobex";
    private static final Logger LOGGER = LogUtils.getLogger();

    public ForgeCalroBexMod() {
        if (FMLEnvironment.dist != Dist.CLIENT) return;
        ForgeClientPlatform clientPlatform = new ForgeClientPlatform();
        CalroBexClient.installPlatform(clientPlatform);
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Passing this same instance's method means the help key registered on the mod bus is the
        // one the installed platform later matches against.
        modEventBus.addListener(clientPlatform::registerKeyMappings);
        MinecraftForge.EVENT_BUS.register(ForgeClientEvents.class);
        LOGGER.info("CONTROL Keybind client integration initialized");
    }
}
