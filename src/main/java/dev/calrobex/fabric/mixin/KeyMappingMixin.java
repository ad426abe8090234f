/*
 * Hooks the end of class_304's method_1436 and passes the result of method_1431 to
 * CalroBexClient.onKeybindConsumed whenever method_1436 returned true.
 */
package dev.calrobex.fabric.mixin;

import dev.calrobex.client.CalroBexClient;

import net.minecraft.class_304;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_304.class)
public abstract class KeyMappingMixin {
    @Inject(method = "method_1436()Z", at = @At("RETURN"))
    private void calrobex$observeConsumedClick(CallbackInfoReturnable<Boolean> callback) {
        // Only a true return is reported, and the original return value is left unchanged either
        // way.
        if (callback.getReturnValue()) {
            CalroBexClient.onKeybindConsumed(((class_304) (Object) this).method_1431());
        }
    }
}
