/*
 * Lets the shared client catch mouse button presses in NeoForge before vanilla processes them.
 */
package dev.calrobex.neoforge.mixin;

import dev.calrobex.neoforge.CalroBexClient;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {
    /**
     * Injected at the head of onPress, so a claimed press is dropped before any screen or key
     * mapping sees it.
     */
    @Inject(method = "onPress(JIII)V", at = @At("HEAD"), cancellable = true)
    private void calrobex$assistMouse(long window, int button, int action, int modifiers, CallbackInfo callback) {
        if (CalroBexClient.handleAssistMouseButton(button, action, modifiers)) {
            callback.cancel();
        }
    }
}
