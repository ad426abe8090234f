/*
 * A non-pausing prompt that asks whether to import, offering three stacked buttons. Each button
 * passes the parent screen it was opened from back to CalroBexClient. "Yes" hands the parent to
 * openImportBrowser. "Not now" and Escape return to the parent. "Never" stores the never-ask flag
 * and then returns.
 */
package dev.calrobex.neoforge;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ImportPromptScreen extends Screen {
    private final Screen parent;

    public ImportPromptScreen(Screen parent) {
        super(Component.translatable("calrobex.import.prompt.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Button width is the screen width minus a 24 px margin, clamped to 120..200: width 160
        // gives 136, width 400 gives 200, and width 100 still gives 120.
        int buttonWidth = Math.min(200, Math.max(120, this.width - 24));
        int left = this.width / 2 - buttonWidth / 2;
        // Rows are 26 px apart (20 px button plus 6 px gap), so the three buttons cover center-18
        // to center+72.
        int firstY = this.height / 2 - 18;
        this.addRenderableWidget(Button.builder(Component.translatable("calrobex.import.yes"), button -> CalroBexClient.openImportBrowser(this.parent))
            .bounds(left, firstY, buttonWidth, 20)
            .build());
        this.addRenderableWidget(Button.builder(Component.translatable("calrobex.import.not_now"), button -> closeToParent())
            .bounds(left, firstY + 26, buttonWidth, 20)
            .build());
        this.addRenderableWidget(Button.builder(Component.translatable("calrobex.import.never"), button -> {
            // The flag is set before returning, so the parent is shown only after the choice is
            // recorded.
            CalroBexClient.setNeverAskForImports(true);
            closeToParent();
        }).bounds(left, firstY + 52, buttonWidth, 20).build());
    }

    @Override
    public void renderBackground(final GuiGraphics guiGraphics, final int mouseX, final int mouseY, final float partialTick) {
        super.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void render(final GuiGraphics guiGraphics, final int mouseX, final int mouseY, final float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // Both headings are drawn after super.render so they sit on top, at 84 and 57 px above
        // center, clear of the first button at -18.
        guiGraphics.drawCenteredString(this.font, Component.translatable("calrobex.product.name"), this.width / 2,
            this.height / 2 - 84, 0xFFFFFF);
        guiGraphics.drawCenteredString(this.font, Component.translatable("calrobex.import.prompt.title"), this.width / 2,
            this.height / 2 - 57, 0xFFFFFF);
    }

    @Override
    public void onClose() {
        // Escape takes the same path as "Not now" and leaves the never-ask flag unchanged.
        closeToParent();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void closeToParent() {
        CalroBexClient.returnToParent(this.parent);
    }
}
