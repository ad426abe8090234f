/*
 * Asks whether to apply a pending migration plan, showing how many safe imports it holds and, when
 * some bindings were rejected for conflicts, that count too. Import applies the safe part through
 * CalroBexClient and reports how many were applied; Later marks the pending migration ignored.
 * Either way control returns to the parent screen.
 */
package dev.calrobex.client;

import dev.calrobex.common.memory.MigrationPlan;

import net.minecraft.class_2561;
import net.minecraft.class_437;

public final class MigrationPromptScreen extends ClientScreen {
    private static final int PANEL_WIDTH = 370;
    private static final int PANEL_HEIGHT = 164;
    private final class_437 parent;
    private final MigrationPlan plan;

    public MigrationPromptScreen(class_437 parent, MigrationPlan plan) {
        super(class_2561.method_43471("calrobex.migration.title"));
        this.parent = parent;
        this.plan = plan;
    }

    @Override
    protected void method_25426() {
        // Two 104-wide buttons sit 112 left and 8 right of centre, leaving a 16-pixel gap, at
        // panel top plus 108, below the text lines drawn at offsets 18 to 89.
        this.method_37063(ClientUi.builder(class_2561.method_43471("calrobex.migration.import"), button -> this.importControls())
                .bounds(this.field_22789 / 2 - 112, this.panelTop() + 108, 104, 20)
                .build());
        this.method_37063(ClientUi.builder(class_2561.method_43471("calrobex.migration.later"), button -> this.postpone())
                .bounds(this.field_22789 / 2 + 8, this.panelTop() + 108, 104, 20)
                .build());
    }

    @Override
    public void renderControlBackground(ClientGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderControlBackground(graphics, mouseX, mouseY, partialTick);
        ClientUi.drawPanel(graphics, this.panelLeft(), this.panelTop(), PANEL_WIDTH, PANEL_HEIGHT);
    }

    @Override
    protected void renderContent(ClientGraphics graphics, int mouseX, int mouseY, float partialTick) {
        ClientUi.renderScreenBackground(this, graphics, mouseX, mouseY, partialTick);
        this.renderWidgets(graphics, mouseX, mouseY, partialTick);
        int top = this.panelTop();
        graphics.drawCenteredString(this.field_22793, class_2561.method_43471("calrobex.migration.title"), this.field_22789 / 2, top + 18, 0xFFFFFF);
        graphics.drawCenteredString(this.field_22793, class_2561.method_43471("calrobex.migration.found"), this.field_22789 / 2, top + 52, 0xFFFFFF);
        graphics.drawCenteredString(this.field_22793, class_2561.method_43469("calrobex.migration.safe", this.plan.safeImports().size()), this.field_22789 / 2, top + 72, 0x9AD6A0);
        // The attention line is drawn only when at least one binding was rejected for a conflict.
        if (this.plan.conflictRejectedBindings() > 0) {
            graphics.drawCenteredString(this.field_22793, class_2561.method_43469("calrobex.migration.attention", this.plan.conflictRejectedBindings()), this.field_22789 / 2, top + 89, 0xD7C98A);
        }
    }

    @Override
    public void method_25419() {
        // Takes the same path as the Later button, so the pending migration is ignored here too.
        this.postpone();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void importControls() {
        // The applied count comes back from CalroBexClient and is passed on for the confirmation,
        // not taken from the plan.
        int applied = CalroBexClient.applyPendingSafeMigration();
        CalroBexClient.showControlsImported(applied);
        ClientUi.setScreen(this.parent);
    }

    private void postpone() {
        CalroBexClient.ignorePendingMigration();
        ClientUi.setScreen(this.parent);
    }

    private int panelLeft() {
        return this.field_22789 / 2 - PANEL_WIDTH / 2;
    }

    private int panelTop() {
        // Centred vertically but never above 6: a height of 150 gives 75 minus 82, which is -7, so
        // 6 is used.
        return Math.max(6, this.field_22790 / 2 - PANEL_HEIGHT / 2);
    }
}
