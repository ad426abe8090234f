/* Stand-in for Minecraft's Screen (class_437), not the real class: only what CONTROL Keybind calls (plain names for the rest). */
package net.minecraft;

import static org.lwjgl.glfw.GLFW.*;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

/**
 * A screen: a title, its widgets (children, in the order added), the one with focus, and what it renders. Escape
 * closes a screen that allows it; other keys and typed characters go to the focused widget; a click goes to the first
 * child that takes it, which then gets the focus.
 */
public abstract class class_437 implements class_364, class_4068 {
    private final class_2561 title;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> renderables = new ArrayList<>();
    private class_364 focused;
    /** minecraft */
    protected class_310 field_22787;
    /** font */
    protected class_327 field_22793;
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    public class_2561 getTitle() {
        return title;
    }

    /** render(graphics, mouseX, mouseY, partialTick): the renderable widgets, in order. */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        for (class_4068 renderable : renderables) {
            renderable.method_25394(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** renderBackground(graphics) */
    public void method_25420(class_332 graphics) {
        // This is always a flat fill. The real method draws a darkening gradient over a loaded
        // world, and the dirt background otherwise.
        graphics.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    /** renderDirtBackground(graphics) */
    public void method_25434(class_332 graphics) {
        // A flat dark grey fill replaces the real tiled dirt texture.
        graphics.method_25294(0, 0, field_22789, field_22790, 0xFF404040);
    }

    /** keyPressed(key, scanCode, modifiers) */
    @Override
    public boolean method_25404(int key, int scanCode, int modifiers) {
        if (key == GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
            method_25419();
            return true;
        }
        // Tab and the arrow keys never move the focus here, unlike the real screen.
        return focused != null && focused.method_25404(key, scanCode, modifiers);
    }

    @Override
    public boolean keyReleased(int key, int scanCode, int modifiers) {
        return focused != null && focused.keyReleased(key, scanCode, modifiers);
    }

    /** charTyped(character, modifiers) */
    @Override
    public boolean method_25400(char character, int modifiers) {
        return focused != null && focused.method_25400(character, modifiers);
    }

    /** mouseClicked(x, y, button) */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : method_25396()) {
            if (child.method_25402(mouseX, mouseY, button)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    /** mouseScrolled(x, y, delta): to the child under the pointer. */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        for (class_364 child : method_25396()) {
            if (child.isMouseOver(mouseX, mouseY) && child.method_25401(mouseX, mouseY, delta)) {
                return true;
            }
        }
        return false;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    /** onClose(): back to the game. */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** isPauseScreen() */
    public boolean method_25421() {
        return true;
    }

    /** addRenderableWidget(widget) */
    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T widget) {
        renderables.add(widget);
        return addWidget(widget);
    }

    protected <T extends class_364 & class_6379> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }

    /** clearWidgets() */
    protected void method_37067() {
        renderables.clear();
        children.clear();
    }

    /** rebuildWidgets() */
    protected void method_41843() {
        method_37067();
        setFocused(null);
        method_25426();
    }

    /**
     * init(minecraft, width, height): takes the size, builds the widgets anew; then Fabric API's hook into this
     * method fires {@link ScreenEvents#AFTER_INIT}.
     */
    public final void method_25423(class_310 minecraft, int width, int height) {
        field_22787 = minecraft;
        field_22793 = minecraft.field_1772;
        field_22789 = width;
        field_22790 = height;
        method_37067();
        setFocused(null);
        method_25426();
        ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, this, width, height);
    }

    /** resize(minecraft, width, height): lays the screen out again. */
    public void method_25410(class_310 minecraft, int width, int height) {
        method_25423(minecraft, width, height);
    }

    /** init(): adds the widgets. */
    protected void method_25426() {
    }

    /** tick() */
    public void method_25393() {
    }

    /** removed(): the screen is being replaced. */
    public void method_25432() {
    }

    /** children() */
    public List<? extends class_364> method_25396() {
        return children;
    }

    /** getFocused() */
    public class_364 method_25399() {
        return focused;
    }

    public void setFocused(class_364 listener) {
        if (focused != null) {
            focused.setFocused(false);
        }
        if (listener != null) {
            listener.setFocused(true);
        }
        focused = listener;
    }

    @Override
    public void setFocused(boolean focused) {
    }

    @Override
    public boolean method_25370() {
        return true;
    }

    public static boolean hasControlDown() {
        // This checks the Control keys on every system. The real method checks the Command (Super)
        // keys on macOS instead.
        return class_309.isKeyDown(GLFW_KEY_LEFT_CONTROL) || class_309.isKeyDown(GLFW_KEY_RIGHT_CONTROL);
    }

    public static boolean hasShiftDown() {
        return class_309.isKeyDown(GLFW_KEY_LEFT_SHIFT) || class_309.isKeyDown(GLFW_KEY_RIGHT_SHIFT);
    }

    public static boolean hasAltDown() {
        return class_309.isKeyDown(GLFW_KEY_LEFT_ALT) || class_309.isKeyDown(GLFW_KEY_RIGHT_ALT);
    }
}
