/*
 * Builds a MigrationPlan for one ImportSource once, in the constructor, shows the counts taken
 * from that plan, and on confirm applies it and replaces itself with an ImportDoneScreen. If
 * planning throws, plan stays null and failed is set. safeCount tolerates a null plan, and
 * renderContent returns before reading the plan in the failed case. Back and method_25419 return
 * to parent.
 */
package dev.calrobex.client;

import dev.calrobex.common.importing.ImportApplyResult;
import dev.calrobex.common.importing.ImportCountForm;
import dev.calrobex.common.importing.ImportSource;
import dev.calrobex.common.memory.MigrationPlan;

import java.io.IOException;

import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/// Shows how many bindings an import would change before it is applied.
public final class ImportPreviewScreen extends ClientScreen {
    private final class_437 parent;
    private final ImportSource source;
    private MigrationPlan plan;
    private boolean failed;

    public ImportPreviewScreen(class_437 parent, ImportSource source) {
        super(class_2561.method_43471("calrobex.import.preview"));
        this.parent = parent;
        this.source = source;
        // Planning runs synchronously and only once per instance. method_25426 only reads the
        // stored plan and never plans again.
        try {
            this.plan = CalroBexClient.planImport(source);
        } catch (IOException | RuntimeException exception) {
            this.failed = true;
        }
    }

    @Override
    protected void method_25426() {
        // A third of field_22789 less 8, clamped to the range 100 to 160. For example, 360 gives
        // 112.
        int width = Math.min(160, Math.max(100, this.field_22789 / 3 - 8));
        class_4185 importButton = this.method_37063(ClientUi.builder(
                class_2561.method_43469("calrobex.import.count", this.safeCount()),
                button -> this.importNow()
        ).bounds(this.field_22789 / 2 - width - 4, this.field_22790 - 29, width, 20).build());
        // True only when the plan exists and holds at least one safe import. A null plan makes
        // safeCount return 0.
        importButton.field_22763 = !this.failed && this.safeCount() > 0;

        this.method_37063(ClientUi.builder(
                class_2561.method_43471("calrobex.common.back"),
                button -> ClientUi.setScreen(this.parent)
        ).bounds(this.field_22789 / 2 + 4, this.field_22790 - 29, width, 20).build());
    }

    @Override
    protected void renderContent(ClientGraphics graphics, int mouseX, int mouseY, float partialTick) {
        ClientUi.renderMenuBackground(this, graphics, mouseX, mouseY, partialTick);
        this.renderWidgets(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.field_22793, class_2561.method_43470(source.displayName()), this.field_22789 / 2, this.field_22790 / 2 - 66, 0xFFFFFF);
        graphics.drawCenteredString(this.field_22793, class_2561.method_43470(source.minecraftVersion() + " • " + source.loader()), this.field_22789 / 2, this.field_22790 / 2 - 48, 0xBFBFBF);
        graphics.drawCenteredString(this.field_22793, class_2561.method_43471("calrobex.import.preview"), this.field_22789 / 2, this.field_22790 / 2 - 28, 0xFFFFFF);

        // The failed case draws its message and returns before any plan field is read.
        if (this.failed) {
            graphics.drawCenteredString(this.field_22793, class_2561.method_43471("calrobex.import.failed"), this.field_22789 / 2, this.field_22790 / 2 + 4, 0xE0A0A0);
            return;
        }

        graphics.drawCenteredString(this.field_22793, this.countMessage("safe", this.safeCount()), this.field_22789 / 2, this.field_22790 / 2 + 4, 0xFFFFFF);
        // The following lines sit at fixed offsets of +22, +40 and +56. Each is drawn only when
        // its count is positive, so an absent line leaves a gap rather than shifting the others.
        int missing = plan.missingBindings();
        if (missing > 0) {
            graphics.drawCenteredString(this.field_22793, this.countMessage("missing", missing), this.field_22789 / 2, this.field_22790 / 2 + 22, 0xBFBFBF);
        }
        if (plan.manuallyChangedBindings() > 0) {
            graphics.drawCenteredString(
                    this.field_22793,
                    class_2561.method_43469("calrobex.import.replacing", plan.manuallyChangedBindings()),
                    this.field_22789 / 2,
                    this.field_22790 / 2 + 40,
                    0xD7C98A
            );
        }
        if (plan.conflictRejectedBindings() > 0) {
            graphics.drawCenteredString(
                    this.field_22793,
                    this.countMessage("attention", plan.conflictRejectedBindings()),
                    this.field_22789 / 2,
                    this.field_22790 / 2 + 56,
                    0xD7C98A
            );
        }
    }

    private int safeCount() {
        return this.plan == null ? 0 : this.plan.safeImports().size();
    }

    /**
     * Builds the key calrobex.import.<kind>.<form> with the count as its argument. For example,
     * kind "missing" gives "calrobex.import.missing." followed by the form chosen for that count.
     */
    private class_2561 countMessage(String kind, int count) {
        String form = ImportCountForm.forCount(this.field_22787.method_1526().method_4669(), count);
        return class_2561.method_43469("calrobex.import." + kind + "." + form, count);
    }

    private void importNow() {
        // The done screen receives this.parent, not this preview, so its Done button skips back
        // past the preview.
        ImportApplyResult result = CalroBexClient.applySelectedImport(this.plan, this.source);
        ClientUi.setScreen(new ImportDoneScreen(this.parent, result));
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
