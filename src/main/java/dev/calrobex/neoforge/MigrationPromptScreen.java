/*
 * Shows a modal prompt offering to import controls from a MigrationPlan, in a fixed 370 by 164
 * panel that is centred horizontally. The panel lists how many imports are safe and, when any
 * exist, how many bindings were rejected for conflicts. Import applies the pending safe migration,
 * reports the applied count and returns to the parent screen. Later, and closing the screen, mark
 * the pending migration as ignored and return. The plan is only read for its counts; all changes
 * go through CalroBexClient.
 */
package dev.calrobex.neoforge;

import dev.calrobex.common.memory.MigrationPlan;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class MigrationPromptScreen extends Screen
{
    private static final int PANEL_WIDTH = 370;
    private static final int PANEL_HEIGHT = 164;

    private final Screen parent;
    private final MigrationPlan plan;

    public MigrationPromptScreen(Screen parent, MigrationPlan plan)
    {
        super(Component.translatable("calrobex.migration.title"));
        this.parent = parent;
        this.plan = plan;
    }

    @Override
    protected void init()
    {
        // The two 104-wide buttons sit 16 apart around the centre line (-112..-8 and +8..+112) and
        // 108 below the panel top, inside its 164-pixel height.
        this.addRenderableWidget(Button.builder(Component.translatable("calrobex.migration.import"), button -> this.importControls())
                .bounds(this.width / 2 - 112, this.panelTop() + 108, 104, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("calrobex.migration.later"), button -> this.postpone())
                .bounds(this.width / 2 + 8, this.panelTop() + 108, 104, 20).build());
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float deltaTicks)
    {
        // Dims the screen, then draws the panel body and a 1-pixel border on each of its four
        // sides.
        this.renderTransparentBackground(graphics);
        final int left = this.panelLeft();
        final int top = this.panelTop();
        graphics.fill(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xF0141518);
        graphics.fill(left, top, left + PANEL_WIDTH, top + 1, 0xFF5A5D64);
        graphics.fill(left, top + PANEL_HEIGHT - 1, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xFF5A5D64);
        graphics.fill(left, top, left + 1, top + PANEL_HEIGHT, 0xFF5A5D64);
        graphics.fill(left + PANEL_WIDTH - 1, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xFF5A5D64);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float deltaTicks)
    {
        // super.render draws the background and the buttons first, so the text lands on top.
        super.render(graphics, mouseX, mouseY, deltaTicks);
        final int top = this.panelTop();
        graphics.drawCenteredString(this.font, Component.translatable("calrobex.migration.title"), this.width / 2, top + 18, 0xFFFFFF);
        graphics.drawCenteredString(this.font, Component.translatable("calrobex.migration.found"), this.width / 2, top + 52, 0xFFFFFF);
        graphics.drawCenteredString(this.font, Component.translatable("calrobex.migration.safe", this.plan.safeImports().size()),
                this.width / 2, top + 72, 0x9AD6A0);
        // The warning line appears only when the plan rejected at least one binding.
        if (this.plan.conflictRejectedBindings() > 0)
        {
            graphics.drawCenteredString(this.font, Component.translatable("calrobex.migration.attention",
                            this.plan.conflictRejectedBindings()),
                    this.width / 2, top + 89, 0xD7C98A);
        }
    }

    @Override
    public void onClose()
    {
        // Escape is treated as Later, never as an import.
        this.postpone();
    }

    @Override
    public boolean isPauseScreen()
    {
        return false;
    }

    private void importControls()
    {
        // The applied count is shown before the screen changes, so the confirmation reflects what
        // actually took effect.
        final int applied = CalroBexClient.applyPendingSafeMigration();
        CalroBexClient.showControlsImported(applied);
        CalroBexClient.returnToParent(this.parent);
    }

    private void postpone()
    {
        CalroBexClient.ignorePendingMigration();
        CalroBexClient.returnToParent(this.parent);
    }

    private int panelLeft()
    {
        return this.width / 2 - PANEL_WIDTH / 2;
    }

    private int panelTop()
    {
        // On short screens the top is pinned at 6 instead of going negative; a height of 150 gives
        // 75 - 82 = -7, which becomes 6.
        return Math.max(6, this.height / 2 - PANEL_HEIGHT / 2);
    }
}
