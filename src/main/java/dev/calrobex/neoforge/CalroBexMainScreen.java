/*
 * Builds the mod's home menu: init stacks full-width buttons by row index using a
 * HomeScreenLayout, then adds a centred back button below them, while renderBackground paints the
 * panel and render draws the title and hint over the widgets. The layout is recalculated from the
 * screen size and the ignored-conflict state on each call to layout(), so the widgets, the panel
 * and the text stay aligned after a resize. The restore and toggle buttons change client state and
 * then rebuild the widgets, so labels and the optional row reflect the new state. Back and close
 * both hand control to the parent screen.
 */
package dev.calrobex.neoforge;

import dev.calrobex.common.ui.HomeScreenLayout;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class CalroBexMainScreen extends Screen
{
    private final Screen parent;

    public CalroBexMainScreen(Screen parent)
    {
        super(Component.translatable("calrobex.main.title"));
        this.parent = parent;
    }

    @Override
    protected void init()
    {
        // The restore row exists only while at least one conflict is ignored; layout() passes the
        // same condition, so the row positions and panel size match the number of buttons.
        final boolean showRestore = CalroBexClient.ignoredConflictCount() > 0;
        final HomeScreenLayout layout = this.layout();
        // Width is the layout width less 32, capped at 350 and never below 1; for example a
        // 300-wide layout gives 268, and a 500-wide one gives 350.
        final int buttonWidth = Math.min(350, Math.max(1, layout.width() - 32));
        final int buttonLeft = this.width / 2 - buttonWidth / 2;
        // Post-increment passes the current index to rowY and then advances, so the toggle button
        // moves down one row only when the restore button was added.
        int row = 0;

        this.addRenderableWidget(Button.builder(Component.translatable("calrobex.import.manual"),
                        button -> CalroBexClient.openImportBrowser(this))
                .bounds(buttonLeft, layout.rowY(row++), buttonWidth, layout.buttonHeight()).build());

        if (showRestore)
        {
            this.addRenderableWidget(Button.builder(Component.translatable("calrobex.main.restore_ignored"), button -> {
                CalroBexClient.restoreIgnoredConflicts();
                // rebuildWidgets reruns init, so if the ignored count is now zero the restore
                // button is not added again.
                this.rebuildWidgets();
            }).bounds(buttonLeft, layout.rowY(row++), buttonWidth, layout.buttonHeight()).build());
        }

        this.addRenderableWidget(Button.builder(this.importPromptLabel(), button -> {
            // The label is built once in init, so a rebuild is needed for the button to show the
            // new state.
            CalroBexClient.setNeverAskForImports(!CalroBexClient.neverAskForImports());
            this.rebuildWidgets();
        }).bounds(buttonLeft, layout.rowY(row), buttonWidth, layout.buttonHeight()).build());

        // The back button is at most 150 wide and never wider than the row buttons.
        final int backWidth = Math.min(150, buttonWidth);
        this.addRenderableWidget(Button.builder(Component.translatable("calrobex.common.back"),
                        button -> CalroBexClient.returnToParent(this.parent))
                .bounds(this.width / 2 - backWidth / 2, layout.backY(), backWidth, layout.backHeight()).build());
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float deltaTicks)
    {
        super.renderBackground(graphics, mouseX, mouseY, deltaTicks);
        final HomeScreenLayout layout = this.layout();
        // The panel is painted in the background pass, so the widgets drawn later by super.render
        // sit on top of it.
        KeyHelpUi.drawMainPanel(graphics, layout.left(), layout.top(), layout.width(), layout.height());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float deltaTicks)
    {
        super.render(graphics, mouseX, mouseY, deltaTicks);
        final HomeScreenLayout layout = this.layout();
        // The text is drawn after super.render so it is not covered by the panel or the buttons.
        graphics.drawCenteredString(this.font, Component.translatable("calrobex.product.name"), this.width / 2, layout.titleY(), 0xFFFFFF);
        graphics.drawCenteredString(this.font, Component.translatable("calrobex.help.first_run", CalroBexClient.helpKeyMessage()),
                this.width / 2, layout.hintY(), 0xBDBDBD);
    }

    @Override
    public void onClose()
    {
        CalroBexClient.returnToParent(this.parent);
    }

    @Override
    public boolean isPauseScreen()
    {
        return false;
    }

    private HomeScreenLayout layout()
    {
        return HomeScreenLayout.calculate(this.width, this.height, CalroBexClient.ignoredConflictCount() > 0);
    }

    private Component importPromptLabel()
    {
        // The mapping is inverted: "ask again" reads on when never-ask is false, and off when it
        // is true.
        return Component.translatable("calrobex.import.ask_again", Component.translatable(CalroBexClient.neverAskForImports() ? "calrobex.settings.off" : "calrobex.settings.on"));
    }
}
