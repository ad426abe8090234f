/*
 * Hooks NeoForge's keyboard handler so the shared client sees raw key presses first and can
 * suppress them.
 */
package dev.calrobex.neoforge.mixin;

import dev.calrobex.neoforge.CalroBexClient;

import net.minecraft.client.KeyboardHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardHandler.class)
public abstract class KeyboardHandlerMixin {
    /**
     * Runs at the start of keyPress, and cancelling skips all vanilla handling of that key.
     */
    @Inject(method = "keyPress(JIIII)V", at = @At("HEAD"), cancellable = true)
    private void calrobex$assistKey(long window, int key, int scanCode, int action, int modifiers, CallbackInfo callback) {
        if (CalroBexClient.handleAssistKeyPress(key, scanCode, action, modifiers)) {
            callback.cancel();
        }
    }

    /**
     * Fires just before keyPress updates a key mapping's pressed state. Cancelling returns from
     * keyPress at that point, so the mapping update and the rest of the method are skipped.
     */
    @Inject(
            method = "keyPress(JIIII)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/KeyMapping;set(Lcom/mojang/blaze3d/platform/InputConstants$Key;Z)V"
            ),
            cancellable = true
    )
    private void calrobex$guardTextInput(long window, int key, int scanCode, int action, int modifiers, CallbackInfo callback) {
        if (CalroBexClient.handleKeyPress(key, scanCode, action, modifiers)) {
            callback.cancel();
        }
    }
}
