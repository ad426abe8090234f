/*
 * A screen that waits for one key or mouse press and passes its name to
 * CalroBexClient.submitHelpKey. Escape, the Cancel button, onClose and the expiry check each tick
 * all end in cancelKeyHelp. The panel's size and position are computed from the screen size on
 * every call. Inside it sit a "?" keycap and at most two prompt lines. The game is not paused.
 */
package dev.calrobex.neoforge;

import com.mojang.blaze3d.platform.InputConstants;

import dev.calrobex.common.context.InputContext;
import dev.calrobex.common.keybind.InputKeyPolicy;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.glfw.GLFW;

public final class KeyHelpCaptureScreen extends Screen {
    /**
     * Upper limit on panel height; shorter screens shrink the panel to height-24.
     */
    private static final int BASE_PANEL_HEIGHT = 320;
    private final Screen parent;

    public KeyHelpCaptureScreen(final Screen parent, final InputContext context) {
        super(Component.translatable("calrobex.help.capture.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("calrobex.common.cancel"), button -> onClose())
            .bounds(width / 2 - 55, footerY(), 110, 20).build());
    }

    @Override
    public void tick() {
        // Polled every tick, so an expired capture cancels even if no input arrives.
        if (CalroBexClient.helpCaptureExpired()) {
            CalroBexClient.cancelKeyHelp();
        }
    }

    @Override
    public boolean keyPressed(final int keyCode, final int scanCode, final int modifiers) {
        // Escape is checked first so it cancels rather than being submitted as the help key.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        final String keyName = InputConstants.getKey(keyCode, scanCode).getName();
        // Lone modifier keys and modified presses are swallowed without being submitted.
        if (!InputKeyPolicy.isBareModifier(keyName) && modifiers == 0) {
            CalroBexClient.submitHelpKey(keyName);
        }
        // Returns true for every key, so no press is passed on to other handlers.
        return true;
    }

    @Override
    public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
        // Clicks on widgets such as Cancel are handled first and are not submitted; any other
        // click submits the mouse button's name.
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        CalroBexClient.submitHelpKey(InputConstants.Type.MOUSE.getOrCreate(button).getName());
        return true;
    }

    @Override
    public void renderBackground(final GuiGraphics guiGraphics, final int mouseX, final int mouseY, final float partialTick) {
        renderTransparentBackground(guiGraphics);
        KeyHelpUi.drawPanel(guiGraphics, panelLeft(), panelTop(), panelWidth(), panelHeight());
    }

    @Override
    public void render(final GuiGraphics guiGraphics, final int mouseX, final int mouseY, final float partialTick) {
        // super.render is not called; the background and panel are drawn first, then the widgets,
        // then the header and keycap on top.
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        final int left = panelLeft();
        final int top = panelTop();
        for (final Renderable renderable : renderables) {
            renderable.render(guiGraphics, mouseX, mouseY, partialTick);
        }
        KeyHelpUi.drawHeader(guiGraphics, font, left, top, panelWidth(), Component.translatable("calrobex.help.capture.title"));

        final Component key = Component.literal("?");
        // The keycap is capped at panel width minus 40, the same width used to wrap the prompt.
        final int keyWidth = KeyHelpUi.keycapWidth(font, key, panelWidth() - 40);
        final int keyHeight = KeyHelpUi.keycapHeight(font, key, keyWidth);
        final int keyTop = top + 46;
        KeyHelpUi.drawKeySlot(guiGraphics, font, left + (panelWidth() - keyWidth) / 2, keyTop, keyWidth, keyHeight, key);

        // The prompt is wrapped to the panel's inner width and cut to two lines, spaced 12 px
        // apart and starting 20 px below the keycap.
        final List<FormattedCharSequence> promptLines = font.split(Component.translatable("calrobex.help.capture.prompt"), panelWidth() - 40).stream()
            .limit(2)
            .toList();
        int promptY = keyTop + keyHeight + 20;
        for (final FormattedCharSequence line : promptLines) {
            guiGraphics.drawCenteredString(font, line, width / 2, promptY, 0xFFFFFFFF);
            promptY += 12;
        }
    }

    @Override
    public void onClose() {
        // Closing is left to CalroBexClient.cancelKeyHelp instead of switching to the parent here.
        CalroBexClient.cancelKeyHelp();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private int panelLeft() {
        return width / 2 - panelWidth() / 2;
    }

    private int panelWidth() {
        return KeyHelpUi.panelWidth(width);
    }

    private int panelTop() {
        // The panel is centred but kept at least 12 px from the top: height 400 gives top max(12,
        // 200-160) = 40, height 240 gives 12.
        return Math.max(12, height / 2 - panelHeight() / 2);
    }

    private int panelHeight() {
        // height-24 leaves 12 px above and below; the minimum of 1 keeps the height positive on
        // tiny windows.
        return Math.min(Math.max(1, height - 24), BASE_PANEL_HEIGHT);
    }

    private int footerY() {
        // The Cancel button sits 44 px above the panel bottom, e.g. 40+320-44 = 316 at height 400.
        return panelTop() + panelHeight() - 44;
    }
}
