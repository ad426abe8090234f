/*
 * Shows one centred message summarising an ImportApplyResult, plus a Done button that returns to
 * parent.
 */
package dev.calrobex.client;

import dev.calrobex.common.importing.ImportApplyResult;
import dev.calrobex.common.importing.ImportCountForm;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/// Reports the outcome of an applied import.
public final class ImportDoneScreen extends ClientScreen {
    private final class_437 parent;
    private final ImportApplyResult result;

    public ImportDoneScreen(class_437 parent, ImportApplyResult result) {
        super(class_2561.method_43471("calrobex.import.done"));
        this.parent = parent;
        this.result = result;
    }

    @Override
    protected void method_25426() {
        // field_22789 - 24 clamped to the range 100 to 160. For example, 140 gives 116.
        int buttonWidth = Math.min(160, Math.max(100, this.field_22789 - 24));
        this.method_37063(ClientUi.builder(
                class_2561.method_43471("calrobex.common.done"),
                button -> ClientUi.setScreen(this.parent)
        ).bounds(this.field_22789 / 2 - buttonWidth / 2, this.field_22790 / 2 + 20, buttonWidth, 20).build());
    }

    @Override
    protected void renderContent(ClientGraphics graphics, int mouseX, int mouseY, float partialTick) {
        ClientUi.renderMenuBackground(this, graphics, mouseX, mouseY, partialTick);
        this.renderWidgets(graphics, mouseX, mouseY, partialTick);
        class_2561 message;
        // The order of the checks decides the message. A save failure wins whenever anything was
        // applied: applied 3, failed 1 with optionsSaved false shows save_failed, not partial. A
        // partial result reports both counts even when applied is 0.
        if (result.applied() > 0 && !result.optionsSaved()) {
            message = class_2561.method_43471("calrobex.import.save_failed");
        } else if (result.failed() > 0) {
            message = class_2561.method_43469("calrobex.import.partial", result.applied(), result.failed());
        } else if (result.applied() > 0) {
            // The suffix comes from ImportCountForm for the value of method_4669 and the applied
            // count, and it selects a key under calrobex.import.done.
            String form = ImportCountForm.forCount(this.field_22787.method_1526().method_4669(), result.applied());
            message = class_2561.method_43469("calrobex.import.done." + form, result.applied());
        } else {
            // Reached only when applied and failed are both 0.
            message = class_2561.method_43471("calrobex.import.none_imported");
        }
        graphics.drawCenteredString(this.field_22793, message, this.field_22789 / 2, this.field_22790 / 2 - 8, 0xFFFFFF);
    }

    @Override
    public void method_25419() {
        ClientUi.setScreen(this.parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
