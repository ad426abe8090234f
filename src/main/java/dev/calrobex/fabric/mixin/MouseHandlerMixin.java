/*
 * Lets CalroBexClient.handleAssistMouseButton intercept button events at the start of class_312's
 * method_1601. A true result cancels the whole method, so none of its own handling runs.
 */
package dev.calrobex.fabric.mixin;

import dev.calrobex.client.CalroBexClient;

import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_312.class)
public abstract class MouseHandlerMixin {
    @Inject(method = "method_1601(JIII)V", at = @At("HEAD"), cancellable = true)
    private void calrobex$assistMouse(long window, int button, int action, int modifiers, CallbackInfo callback) {
        if (CalroBexClient.handleAssistMouseButton(button, action, modifiers)) {
            callback.cancel();
        }
    }
}
