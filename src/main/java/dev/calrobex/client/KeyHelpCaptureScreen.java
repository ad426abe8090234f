/*
 * A modal screen that waits for one key or mouse button and forwards its name to
 * CalroBexClient.submitHelpKey. Escape, the Cancel button, method_25419 and an expired capture all
 * lead to CalroBexClient.cancelKeyHelp. The panel is sized from field_22789 and field_22790 and
 * holds a header, a "?" keycap slot and at most two prompt lines. The panel helpers recompute
 * their values on each call, so layout follows the current size.
 */
package dev.calrobex.client;

import dev.calrobex.common.context.InputContext;
import dev.calrobex.common.keybind.InputKeyPolicy;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_5481;

import org.lwjgl.glfw.GLFW;

/// A local modal capture layer. It never records its own `ESC` as a shortcut.
public final class KeyHelpCaptureScreen extends ClientScreen {
    /**
     * Upper bound on the panel height. Smaller field_22790 values shrink the panel instead.
     */
    private static final int BASE_PANEL_HEIGHT = 320;

    private final class_437 parent;

    public KeyHelpCaptureScreen(class_437 parent, InputContext context) {
        super(class_2561.method_43471("calrobex.help.capture.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        this.method_37063(ClientUi.builder(
                class_2561.method_43471("calrobex.common.cancel"),
                button -> this.method_25419()
        ).bounds(this.field_22789 / 2 - 55, this.footerY(), 110, 20).build());
    }

    @Override
    public void method_25393() {
        // Checked each time method_25393 runs, so a capture that has expired is cancelled without
        // any input.
        if (CalroBexClient.helpCaptureExpired()) {
            CalroBexClient.cancelKeyHelp();
        }
    }

    @Override
    protected boolean handleKeyPressed(int key, int scanCode, int modifiers) {
        // Escape is tested before any name lookup, so it always cancels and is never submitted.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            this.method_25419();
            return true;
        }
        String keyName = CalroBexClient.keyName(key, scanCode);
        // Bare modifier keys, and any key pressed with modifiers held, are swallowed without being
        // submitted; for example, Ctrl plus a letter is ignored.
        if (InputKeyPolicy.isBareModifier(keyName) || modifiers != 0) {
            return true; // Wait for a non-modifier key pressed without modifiers.
        }
        CalroBexClient.submitHelpKey(keyName);
        return true;
    }

    @Override
    protected boolean handleMouseClicked(double mouseX, double mouseY, int button) {
        // Every mouse button is mapped to a name through the field_1672 lookup, submitted, and
        // reported as handled.
        CalroBexClient.submitHelpKey(class_3675.class_307.field_1672.method_1447(button).method_1441());
        return true;
    }

    @Override
    public void renderControlBackground(
            ClientGraphics graphics,
            int mouseX,
            int mouseY,
            float partialTick
    ) {
        super.renderControlBackground(graphics, mouseX, mouseY, partialTick);
        // The panel is drawn in the background pass, so the header, keycap and prompt in
        // renderContent land on top of it.
        ClientUi.drawKeyHelpPanel(graphics, this.panelLeft(), this.panelTop(), this.panelWidth(), this.panelHeight());
    }

    @Override
    protected void renderContent(ClientGraphics graphics, int mouseX, int mouseY, float partialTick) {
        ClientUi.renderScreenBackground(this, graphics, mouseX, mouseY, partialTick);
        int left = this.panelLeft();
        int top = this.panelTop();
        this.renderWidgets(graphics, mouseX, mouseY, partialTick);
        ClientUi.drawKeyHelpHeader(
                graphics,
                this.field_22793,
                left,
                top,
                this.panelWidth(),
                class_2561.method_43471("calrobex.help.capture.title")
        );

        class_2561 key = class_2561.method_43470("?");
        // The keycap width is limited to the panel width less 40, and its height is then derived
        // from that width.
        int keyWidth = ClientUi.keyHelpKeycapWidth(this.field_22793, key, this.panelWidth() - 40);
        int keyHeight = ClientUi.keyHelpKeycapHeight(this.field_22793, key, keyWidth);
        int keyTop = top + 46;
        ClientUi.drawKeyHelpSlot(
                graphics,
                this.field_22793,
                left + (this.panelWidth() - keyWidth) / 2,
                keyTop,
                keyWidth,
                keyHeight,
                key
        );

        // The prompt is wrapped to the panel width less 40 and cut to its first two lines, drawn
        // 12 apart starting 20 below the keycap.
        List<class_5481> promptLines = this.field_22793.method_1728(
                class_2561.method_43471("calrobex.help.capture.prompt"),
                this.panelWidth() - 40
        ).stream().limit(2).toList();
        int promptY = keyTop + keyHeight + 20;
        for (class_5481 line : promptLines) {
            graphics.drawCenteredString(this.field_22793, line, this.field_22789 / 2, promptY, 0xFFFFFFFF);
            promptY += 12;
        }
    }

    @Override
    public void method_25419() {
        // Cancelling is delegated to CalroBexClient.cancelKeyHelp, so this screen does not set any
        // screen itself.
        CalroBexClient.cancelKeyHelp();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private int panelLeft() {
        return this.field_22789 / 2 - this.panelWidth() / 2;
    }

    private int panelWidth() {
        return ClientUi.keyHelpPanelWidth(this.field_22789);
    }

    private int panelTop() {
        // Centres the panel vertically but never places its top above 12. For example, field_22790
        // 300 with height 276 gives max(12, 150 - 138) = 12.
        return Math.max(12, this.field_22790 / 2 - this.panelHeight() / 2);
    }

    private int panelHeight() {
        // field_22790 - 24, at least 1 and capped at 320. For example, 300 gives 276 and 400 gives
        // 320.
        return Math.min(Math.max(1, this.field_22790 - 24), BASE_PANEL_HEIGHT);
    }

    private int footerY() {
        // The Cancel button sits 44 above the panel bottom. For example, top 12 and height 276
        // give 244.
        return this.panelTop() + this.panelHeight() - 44;
    }
}
