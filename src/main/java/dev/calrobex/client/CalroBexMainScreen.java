/*
 * Shows a centred home panel with a column of buttons: manual import, an optional
 * restore-ignored-conflicts button, a toggle for the import prompt, and a back button to the
 * screen it was opened from. The restore row exists only while CalroBexClient reports an ignored
 * conflict, and that same test is passed to HomeScreenLayout so the button rows and the panel
 * drawn in renderContent agree.
 */
package dev.calrobex.client;

import dev.calrobex.common.ui.HomeScreenLayout;

import net.minecraft.class_2561;
import net.minecraft.class_437;

public final class CalroBexMainScreen extends ClientScreen {
    /**
     * Screen that both the back button and method_25419 hand to ClientUi.setScreen.
     */
    private final class_437 parent;

    public CalroBexMainScreen(class_437 parent) {
        super(class_2561.method_43471("calrobex.main.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Read once here; this one value decides both the layout's rows and whether the restore
        // button is added.
        boolean showRestore = CalroBexClient.ignoredConflictCount() > 0;
        HomeScreenLayout layout = HomeScreenLayout.calculate(this.field_22789, this.field_22790, showRestore);
        // Column width is the layout width minus 32, capped at 350 and never below 1: a layout 400
        // wide gives 350, 200 gives 168, and 20 gives 1.
        int buttonWidth = Math.min(350, Math.max(1, layout.width() - 32));
        int buttonLeft = this.field_22789 / 2 - buttonWidth / 2;
        // row advances only after a button with another below it, so the prompt toggle lands on
        // row 1 without the restore button and on row 2 with it.
        int row = 0;
        this.method_37063(ClientUi.builder(class_2561.method_43471("calrobex.import.manual"), button -> CalroBexClient.openImportBrowser(this)).bounds(buttonLeft, layout.rowY(row++), buttonWidth, layout.buttonHeight()).build());
        if (showRestore) {
            this.method_37063(ClientUi.builder(class_2561.method_43471("calrobex.main.restore_ignored"), button -> {
                CalroBexClient.restoreIgnoredConflicts();
                this.method_41843();
            }).bounds(buttonLeft, layout.rowY(row++), buttonWidth, layout.buttonHeight()).build());
        }
        this.method_37063(ClientUi.builder(this.importPromptLabel(), button -> {
            CalroBexClient.setNeverAskForImports(!CalroBexClient.neverAskForImports());
            this.method_41843();
        }).bounds(buttonLeft, layout.rowY(row), buttonWidth, layout.buttonHeight()).build());
        // The back button is at most 150 wide and never wider than the column, so a 168 column
        // gives 150.
        int backWidth = Math.min(150, buttonWidth);
        this.method_37063(ClientUi.builder(class_2561.method_43471("calrobex.common.back"), button -> ClientUi.setScreen(parent)).bounds(this.field_22789 / 2 - backWidth / 2, layout.backY(), backWidth, layout.backHeight()).build());
    }

    @Override
    protected void renderContent(ClientGraphics graphics, int mouseX, int mouseY, float partialTick) {
        ClientUi.renderMenuBackground(this, graphics, mouseX, mouseY, partialTick);
        HomeScreenLayout layout = this.layout();
        ClientUi.drawPanel(graphics, layout.left(), layout.top(), layout.width(), layout.height());
        this.renderWidgets(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.field_22793, class_2561.method_43471("calrobex.product.name"), this.field_22789 / 2, layout.titleY(), 0xFFFFFF);
        graphics.drawCenteredString(this.field_22793, class_2561.method_43469("calrobex.help.first_run", CalroBexClient.helpKeyMessage()), this.field_22789 / 2, layout.hintY(), 0xBDBDBD);
    }

    @Override
    public void method_25419() {
        ClientUi.setScreen(this.parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Recomputed on each call from the current ignored-conflict count, which keeps the panel in
     * step with the rows built under that count.
     */
    private HomeScreenLayout layout() {
        return HomeScreenLayout.calculate(this.field_22789, this.field_22790, CalroBexClient.ignoredConflictCount() > 0);
    }

    /**
     * Reads "on" while neverAskForImports is false and "off" once it is true.
     */
    private class_2561 importPromptLabel() {
        return class_2561.method_43469(
                "calrobex.import.ask_again",
                class_2561.method_43471(CalroBexClient.neverAskForImports() ? "calrobex.settings.off" : "calrobex.settings.on")
        );
    }
}
