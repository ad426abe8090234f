/*
 * Wires the mod into the Fabric client at startup. It first installs a FabricClientPlatform into
 * CalroBexClient, then forwards every end-of-tick event to CalroBexClient.onClientTick. It also
 * forwards every finished screen initialization to CalroBexClient.onScreenInit, along with a
 * callback that adds a button to that screen through the ScreenAccessor mixin.
 */
package dev.calrobex.fabric;

import com.mojang.logging.LogUtils;

import dev.calrobex.client.CalroBexClient;
import dev.calrobex.fabric.mixin.ScreenAccessor;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.slf4j.Logger;

public final class FabricCalroBexMod implements ClientModInitializer {
    private static final Logger LOGGER = LogUtils.getLogger();

    @Override
    public void onInitializeClient() {
        CalroBexClient.installPlatform(new FabricClientPlatform());
        ClientTickEvents.END_CLIENT_TICK.register(client -> CalroBexClient.onClientTick());
        ScreenEvents.AFTER_INIT.register(
                (client, screen, scaledWidth, scaledHeight) ->
                        CalroBexClient.onScreenInit(screen, button -> addButton(screen, button)));
        LOGGER.info("CONTROL Keybind client integration initialized");
    }

    /**
     * The cast relies on the ScreenAccessor mixin being applied to every screen class, so any
     * screen passed in can take a widget.
     */
    private static void addButton(class_437 screen, class_4185 button) {
        ((ScreenAccessor) screen).calrobex$addRenderableWidget(button);
    }
}
