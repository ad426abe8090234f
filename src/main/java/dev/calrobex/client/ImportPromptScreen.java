/*
 * Offers three stacked choices: open the import browser, close to parent, or store the never-ask
 * flag and then close. method_25419 also closes to parent, without storing the flag.
 */
package dev.calrobex.client;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/// Asks for permission before CalroBex enumerates local game directories.
public final class ImportPromptScreen extends ClientScreen {
    private final class_437 parent;

    public ImportPromptScreen(class_437 parent) {
        super(class_2561.method_43471("calrobex.import.prompt.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // field_22789 - 24 clamped to the range 120 to 200. The buttons start at firstY, firstY +
        // 26 and firstY + 52, leaving 6 between buttons that are 20 high.
        int buttonWidth = Math.min(200, Math.max(120, this.field_22789 - 24));
        int left = this.field_22789 / 2 - buttonWidth / 2;
        int firstY = this.field_22790 / 2 - 18;

        // openImportBrowser is given this.parent rather than this prompt.
        this.method_37063(ClientUi.builder(
                class_2561.method_43471("calrobex.import.yes"),
                button -> CalroBexClient.openImportBrowser(this.parent)
        ).bounds(left, firstY, buttonWidth, 20).build());

        this.method_37063(ClientUi.builder(
                class_2561.method_43471("calrobex.import.not_now"),
                button -> this.closeToParent()
        ).bounds(left, firstY + 26, buttonWidth, 20).build());

        this.method_37063(ClientUi.builder(
                class_2561.method_43471("calrobex.import.never"),
                button -> {
                    // The flag is stored before the screen changes, so it is recorded even though
                    // the prompt closes immediately.
                    CalroBexClient.setNeverAskForImports(true);
                    this.closeToParent();
                }
        ).bounds(left, firstY + 52, buttonWidth, 20).build());
    }

    @Override
    public void renderControlMenuBackground(ClientGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only delegates to the superclass.
        super.renderControlMenuBackground(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    protected void renderContent(ClientGraphics graphics, int mouseX, int mouseY, float partialTick) {
        ClientUi.renderMenuBackground(this, graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.field_22793, class_2561.method_43471("calrobex.product.name"), this.field_22789 / 2, this.field_22790 / 2 - 84, 0xFFFFFF);
        graphics.drawCenteredString(this.field_22793, class_2561.method_43471("calrobex.import.prompt.title"), this.field_22789 / 2, this.field_22790 / 2 - 57, 0xFFFFFF);
        // Widgets are drawn after the two title lines, which sit 84 and 57 above the middle of
        // field_22790.
        this.renderWidgets(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25419() {
        this.closeToParent();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void closeToParent() {
        ClientUi.setScreen(this.parent);
    }
}
