/*
 * Gives CalroBexClient two chances to swallow a keyboard event inside class_309's method_1466. The
 * first check runs at the very start and the second just before the call to class_304.method_1416.
 * Cancelling at either point returns from method_1466 early, so the rest of its handling is
 * skipped.
 */
package dev.calrobex.fabric.mixin;

import dev.calrobex.client.CalroBexClient;

import net.minecraft.class_309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_309.class)
public abstract class KeyboardHandlerMixin {
    /**
     * Runs before any of method_1466's own code, so a true result from handleAssistKeyPress stops
     * the key from reaching anything else.
     */
    @Inject(method = "method_1466(JIIII)V", at = @At("HEAD"), cancellable = true)
    private void calrobex$assistKey(long window, int key, int scanCode, int action, int modifiers, CallbackInfo callback) {
        if (CalroBexClient.handleAssistKeyPress(key, scanCode, action, modifiers)) {
            callback.cancel();
        }
    }

    /**
     * Reached only if the head hook did not cancel and execution gets to the method_1416 call;
     * cancelling here skips that call and everything after it.
     */
    @Inject(
            method = "method_1466(JIIII)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_304;method_1416(Lnet/minecraft/class_3675$class_306;Z)V"
            ),
            cancellable = true
    )
    private void calrobex$guardTextInput(long window, int key, int scanCode, int action, int modifiers, CallbackInfo callback) {
        if (CalroBexClient.handleKeyPress(key, scanCode, action, modifiers)) {
            callback.cancel();
        }
    }
}
