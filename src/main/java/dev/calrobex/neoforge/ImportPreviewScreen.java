/*
 * Previews what importing a chosen source would change before anything is applied. The migration
 * plan is computed once, in the constructor; an IOException or runtime exception marks the screen
 * failed and leaves the plan null. render reports the plan's counts, and the import button applies
 * that same plan and replaces this screen with ImportDoneScreen, passing this screen's parent
 * along.
 */
package dev.calrobex.neoforge;

import dev.calrobex.common.importing.ImportApplyResult;
import dev.calrobex.common.importing.ImportCountForm;
import dev.calrobex.common.importing.ImportSource;
import dev.calrobex.common.memory.MigrationPlan;

import java.io.IOException;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ImportPreviewScreen extends Screen {
    private final Screen parent;
    private final ImportSource source;
    private MigrationPlan plan;
    private boolean failed;

    public ImportPreviewScreen(Screen parent, ImportSource source) {
        super(Component.translatable("calrobex.import.preview"));
        this.parent = parent;
        this.source = source;
        // Planning runs here rather than in init, so resizing does not recompute it.
        try {
            this.plan = CalroBexClient.planImport(source);
        } catch (IOException | RuntimeException exception) {
            this.failed = true;
        }
    }

    @Override
    protected void init() {
        int buttonWidth = Math.min(160, Math.max(100, width / 3 - 8));
        Button importButton = Button.builder(
                        Component.translatable("calrobex.import.count", safeCount()), button -> importNow())
                .bounds(width / 2 - buttonWidth - 4, height - 29, buttonWidth, 20)
                .build();
        // Importing is disabled when planning failed or nothing safe was found; safeCount is 0
        // when the plan is null.
        importButton.active = !failed && safeCount() > 0;
        addRenderableWidget(importButton);
        addRenderableWidget(Button.builder(Component.translatable("calrobex.common.back"),
                        button -> CalroBexClient.returnToParent(parent))
                .bounds(width / 2 + 4, height - 29, buttonWidth, 20)
                .build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, Component.literal(source.displayName()),
                width / 2, height / 2 - 66, 0xFFFFFF);
        graphics.drawCenteredString(font, Component.literal(source.minecraftVersion() + " • " + source.loader()),
                width / 2, height / 2 - 48, 0xBFBFBF);
        graphics.drawCenteredString(font, Component.translatable("calrobex.import.preview"),
                width / 2, height / 2 - 28, 0xFFFFFF);
        // Returning early here means the lines below never read the plan, which stays null after a
        // failure.
        if (failed) {
            graphics.drawCenteredString(font, Component.translatable("calrobex.import.failed"),
                    width / 2, height / 2 + 4, 0xE0A0A0);
            return;
        }
        graphics.drawCenteredString(font, countMessage("safe", safeCount()),
                width / 2, height / 2 + 4, 0xFFFFFF);
        // Each optional line is drawn only when its count is above zero, at a fixed offset, so
        // absent lines leave gaps rather than moving the others up.
        int missing = plan.missingBindings();
        if (missing > 0) {
            graphics.drawCenteredString(font, countMessage("missing", missing),
                    width / 2, height / 2 + 22, 0xBFBFBF);
        }
        if (plan.manuallyChangedBindings() > 0) {
            graphics.drawCenteredString(font,
                    Component.translatable("calrobex.import.replacing", plan.manuallyChangedBindings()),
                    width / 2, height / 2 + 40, 0xD7C98A);
        }
        if (plan.conflictRejectedBindings() > 0) {
            graphics.drawCenteredString(font,
                    countMessage("attention", plan.conflictRejectedBindings()),
                    width / 2, height / 2 + 56, 0xD7C98A);
        }
    }

    private int safeCount() {
        return plan == null ? 0 : plan.safeImports().size();
    }

    private Component countMessage(String kind, int count) {
        String form = ImportCountForm.forCount(
                minecraft.getLanguageManager().getSelected(),
                count);
        // Builds keys of the form calrobex.import.<kind>.<form>, where the form is the plural
        // category that ImportCountForm picks for the selected language and count.
        return Component.translatable("calrobex.import." + kind + "." + form, count);
    }

    private void importNow() {
        // The plan shown in the preview is applied as is, with no re-planning, and the result
        // screen goes back to this screen's parent.
        ImportApplyResult result = CalroBexClient.applySelectedImport(plan, source);
        minecraft.setScreen(new ImportDoneScreen(parent, result));
    }

    @Override
    public void onClose() {
        CalroBexClient.returnToParent(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
