/*
 * Surrounds class_437's method_25404 with two CalroBexClient notifications, one before it runs and
 * one after it returns, and reports each method_25432 call through onScreenClosing. None of these
 * hooks cancels anything or changes a return value.
 */
package dev.calrobex.fabric.mixin;

import dev.calrobex.client.CalroBexClient;

import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_437.class)
public abstract class ScreenMixin {
    /**
     * Only this pre hook passes the screen instance along; the post hook gets just the key code
     * and scan code.
     */
    @Inject(method = "method_25404(III)Z", at = @At("HEAD"))
    private void calrobex$beforeScreenKey(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> callback) {
        CalroBexClient.onScreenKeyPressedPre((class_437) (Object) this, keyCode, scanCode, modifiers);
    }

    /**
     * A RETURN injection fires at every return point, so the post notification follows every
     * normal exit, but not an exception.
     */
    @Inject(method = "method_25404(III)Z", at = @At("RETURN"))
    private void calrobex$afterScreenKey(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> callback) {
        CalroBexClient.onScreenKeyPressedPost(keyCode, scanCode);
    }

    @Inject(method = "method_25432()V", at = @At("HEAD"))
    private void calrobex$onRemoved(CallbackInfo callback) {
        CalroBexClient.onScreenClosing();
    }
}
