/*
 * Static Forge event handlers that pass client ticks, screen setup, screen key presses, screen
 * closing, raw key input and mouse button presses to CalroBexClient. They keep no state and only
 * unpack each event's fields, and only the mouse handler cancels its event.
 */
package dev.calrobex.forge;

import dev.calrobex.client.CalroBexClient;

import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Forge's client events, joined to the shared client as the Fabric entrypoint and mixins join Fabric's hooks. */
public final class ForgeClientEvents {
    private ForgeClientEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Forge fires this event in both the START and END phases, so the filter makes the shared
        // client run once per tick, after the game's tick work.
        if (event.phase == TickEvent.Phase.END) {
            CalroBexClient.onClientTick();
        }
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // event::addListener lets the shared client add widgets to the screen being built.
        CalroBexClient.onScreenInit(event.getScreen(), event::addListener);
    }

    @SubscribeEvent
    public static void onScreenKeyPressedPre(ScreenEvent.KeyPressed.Pre event) {
        CalroBexClient.onScreenKeyPressedPre(event.getScreen(), event.getKeyCode(), event.getScanCode(), event.getModifiers());
    }

    @SubscribeEvent
    public static void onScreenKeyPressedPost(ScreenEvent.KeyPressed.Post event) {
        CalroBexClient.onScreenKeyPressedPost(event.getKeyCode(), event.getScanCode());
    }

    @SubscribeEvent
    public static void onScreenClosing(ScreenEvent.Closing event) {
        CalroBexClient.onScreenClosing();
    }

    /** Forge's key event cannot be cancelled: with a text box focused the key mappings stay inactive by their contexts. */
    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        if (!CalroBexClient.handleAssistKeyPress(event.getKey(), event.getScanCode(), event.getAction(), event.getModifiers())) {
            // Normal key handling runs only when the assist handler did not claim the key, so a
            // press is not handled by both.
            CalroBexClient.handleKeyPress(event.getKey(), event.getScanCode(), event.getAction(), event.getModifiers());
        }
    }

    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        if (CalroBexClient.handleAssistMouseButton(event.getButton(), event.getAction(), event.getModifiers())) {
            event.setCanceled(true);
        }
    }
}
