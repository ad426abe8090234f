/*
 * Base screen that hands subclasses a ClientGraphics instead of a class_332: the final
 * method_25394 wraps each frame's class_332 in a new MinecraftClientGraphics and calls
 * renderContent. Key presses reach handleKeyPressed before the inherited handling. Mouse clicks go
 * to the inherited handling first and reach handleMouseClicked only when that returns false.
 */
package dev.calrobex.client;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public abstract class ClientScreen extends class_437 {
    protected ClientScreen(class_2561 title) {
        super(title);
    }

    @Override
    public final void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        renderContent(new MinecraftClientGraphics(graphics), mouseX, mouseY, partialTick);
    }

    protected abstract void renderContent(ClientGraphics graphics, int mouseX, int mouseY, float partialTick);

    protected boolean handleKeyPressed(int key, int scanCode, int modifiers) {
        return false;
    }

    protected boolean handleMouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    @Override
    public boolean method_25404(int key, int scanCode, int modifiers) {
        return handleKeyPressed(key, scanCode, modifiers) || super.method_25404(key, scanCode, modifiers);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        return handleMouseClicked(mouseX, mouseY, button);
    }

    protected final void renderWidgets(ClientGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Calls the inherited method_25394 directly, since calling this.method_25394 would
        // re-enter renderContent without end; the cast requires nativeHandle to return a
        // class_332.
        super.method_25394((class_332) graphics.nativeHandle(), mouseX, mouseY, partialTick);
    }

    public void renderControlBackground(ClientGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25420((class_332) graphics.nativeHandle());
    }

    public void renderControlMenuBackground(ClientGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25434((class_332) graphics.nativeHandle());
    }
}
