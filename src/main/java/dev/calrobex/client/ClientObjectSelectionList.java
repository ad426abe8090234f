/*
 * A base for selection lists that need a hook after a click the list handled: the mouse-click
 * override first lets the parent list process the click, then calls afterListClick only if the
 * parent handled it.
 */
package dev.calrobex.client;

import net.minecraft.class_310;
import net.minecraft.class_4280;

public abstract class ClientObjectSelectionList<E extends ClientListEntry<E>> extends class_4280<E> {
    protected ClientObjectSelectionList(class_310 minecraft, int width, int height, int top, int bottom, int itemHeight) {
        super(minecraft, width, height, top, bottom, itemHeight);
    }

    /** Called after a click that the list handled, e.g. one that changed the selection. */
    protected abstract void afterListClick();

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Unhandled clicks return false and skip the hook.
        boolean handled = super.method_25402(mouseX, mouseY, button);
        if (handled) {
            afterListClick();
        }
        return handled;
    }
}
