/*
 * Hooks the return of KeyMapping.consumeClick and, when it returned true, passes that mapping's
 * name to CalroBexClient.onKeybindConsumed; calls returning false are ignored.
 */
package dev.calrobex.neoforge.mixin;

import dev.calrobex.neoforge.CalroBexClient;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(KeyMapping.class)
public abstract class KeyMappingMixin {
    /**
     * Injecting at RETURN reads the final result without changing it.
     */
    @Inject(method = "consumeClick", at = @At("RETURN"))
    private void calrobex$observeConsumedClick(CallbackInfoReturnable<Boolean> callback) {
        if (callback.getReturnValue()) {
            CalroBexClient.onKeybindConsumed(((KeyMapping) (Object) this).getName());
        }
    }
}
