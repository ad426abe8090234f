/*
 * Reads a key mapping's stored key through the KeyMappingAccessor mixin, so code outside the mixin
 * package can get at it.
 */
package dev.calrobex.fabric;

import dev.calrobex.fabric.mixin.KeyMappingAccessor;

import net.minecraft.class_304;
import net.minecraft.class_3675;

public final class FabricKeyMappingAccess {
    private FabricKeyMappingAccess() {}

    public static class_3675.class_306 key(class_304 mapping) {
        return ((KeyMappingAccessor) mapping).calrobex$getKey();
    }
}
