/* Stand-in for Minecraft's Screen, not the real class: only what CONTROL Keybind and the game stand-in call. */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class Screen implements Renderable, GuiEventListener {
    public final List<Renderable> renderables = new ArrayList<>();
    public int width;
    public int height;
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;
    private boolean initialized;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Sets the screen up for the window: builds its widgets the first time, lays them out again afterwards. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (initialized) {
            repositionElements();
        } else {
            initialized = true;
            buildWidgets();
        }
    }

    protected void init() {
    }

    protected void repositionElements() {
        rebuildWidgets();
    }

    protected void rebuildWidgets() {
        clearWidgets();
        clearFocus();
        buildWidgets();
    }

    private void buildWidgets() {
        init();
        // Only the Post init event is posted, not the Pre one that the game's screen also sends.
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this::addEventWidget));
    }

    public void resize(Minecraft minecraft, int width, int height) {
        this.width = width;
        this.height = height;
        repositionElements();
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return addWidget(widget);
    }

    protected <T extends GuiEventListener> T addWidget(T listener) {
        children.add(listener);
        return listener;
    }

    private void addEventWidget(GuiEventListener listener) {
        if (listener instanceof Renderable renderable) {
            renderables.add(renderable);
        }
        children.add(listener);
    }

    protected void removeWidget(GuiEventListener listener) {
        if (listener instanceof Renderable renderable) {
            renderables.remove(renderable);
        }
        children.remove(listener);
        if (focused == listener) {
            setFocused(null);
        }
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    public List<? extends GuiEventListener> children() {
        return Collections.unmodifiableList(children);
    }

    public GuiEventListener getFocused() {
        return focused;
    }

    public void setFocused(GuiEventListener listener) {
        if (focused != null && focused != listener) {
            focused.setFocused(false);
        }
        if (listener != null) {
            listener.setFocused(true);
        }
        focused = listener;
    }

    protected void setInitialFocus(GuiEventListener listener) {
        setFocused(listener);
    }

    public void clearFocus() {
        setFocused(null);
    }

    @Override
    public void setFocused(boolean focused) {
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : renderables) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (minecraft.level == null) {
            renderMenuBackground(graphics);
        } else {
            renderTransparentBackground(graphics);
        }
    }

    public void renderTransparentBackground(GuiGraphics graphics) {
        graphics.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
    }

    protected void renderMenuBackground(GuiGraphics graphics) {
        graphics.fill(0, 0, width, height, 0xFF202020);
    }

    /** Escape closes the screen when it allows it; other keys go to the focused child. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        // Tab and the arrow keys do not move focus between children here, unlike the game's
        // screen.
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        return focused != null && focused.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        return focused != null && focused.charTyped(character, modifiers);
    }

    /** The first child that takes the click gets the focus. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                // Focus is given only if the child is still on this screen and the screen is still
                // showing; the game's handler sets it without these checks and also starts a drag
                // for the left button.
                if (children.contains(child) && minecraft.screen == this) {
                    setFocused(child);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return focused != null && focused.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
                return true;
            }
        }
        return false;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public void added() {
    }

    public void removed() {
    }

    public void tick() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    public static boolean hasControlDown() {
        // Always checks the Ctrl keys, whereas the game's screen checks the Command keys on macOS
        // instead.
        return isDown(InputConstants.KEY_LCONTROL) || isDown(InputConstants.KEY_RCONTROL);
    }

    public static boolean hasShiftDown() {
        return isDown(InputConstants.KEY_LSHIFT) || isDown(InputConstants.KEY_RSHIFT);
    }

    public static boolean hasAltDown() {
        return isDown(InputConstants.KEY_LALT) || isDown(InputConstants.KEY_RALT);
    }

    private static boolean isDown(int key) {
        return InputConstants.isKeyDown(Minecraft.getInstance().getWindow().getWindow(), key);
    }
}
