/*
 * Lets list entries draw and take clicks through ClientGraphics. The final method_25343 wraps the
 * class_332 in a new MinecraftClientGraphics on every call and passes everything except the mouse
 * coordinates to renderEntry. method_25402 forwards straight to onEntryClick.
 */
package dev.calrobex.client;

import net.minecraft.class_332;
import net.minecraft.class_4280;

public abstract class ClientListEntry<E extends ClientListEntry<E>> extends class_4280.class_4281<E> {
    protected abstract void renderEntry(ClientGraphics graphics, int index, int top, int left, int width,
        int height, boolean hovered, float partialTick);

    protected abstract boolean onEntryClick(double mouseX, double mouseY, int button);

    public final void method_25343(class_332 graphics, int index, int top, int left, int width, int height,
            int mouseX, int mouseY, boolean hovered, float partialTick) {
        renderEntry(new MinecraftClientGraphics(graphics), index, top, left, width, height, hovered, partialTick);
    }

    public final boolean method_25402(double mouseX, double mouseY, int button) {
        return onEntryClick(mouseX, mouseY, button);
    }
}
