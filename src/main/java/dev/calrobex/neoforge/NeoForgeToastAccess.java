/*
 * Returns the client's toast component through Minecraft.getToasts for callers within this
 * package.
 */
package dev.calrobex.neoforge;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.ToastComponent;

final class NeoForgeToastAccess {
    private NeoForgeToastAccess() {
    }

    static ToastComponent getToastManager(Minecraft minecraft) {
        return minecraft.getToasts();
    }
}
