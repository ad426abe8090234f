/*
 * Shows the outcome of an import as one centered message, with a Done button that returns to the
 * given parent. The preview passes its own parent, so Done goes back past the preview.
 */
package dev.calrobex.neoforge;

import dev.calrobex.common.importing.ImportApplyResult;
import dev.calrobex.common.importing.ImportCountForm;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ImportDoneScreen extends Screen {
    private final Screen parent;
    private final ImportApplyResult result;

    public ImportDoneScreen(Screen parent, ImportApplyResult result) {
        super(Component.translatable("calrobex.import.done"));
        this.parent = parent;
        this.result = result;
    }

    @Override
    protected void init() {
        int buttonWidth = Math.min(160, Math.max(100, width - 24));
        addRenderableWidget(Button.builder(Component.translatable("calrobex.common.done"),
                        button -> CalroBexClient.returnToParent(parent))
                .bounds(width / 2 - buttonWidth / 2, height / 2 + 20, buttonWidth, 20)
                .build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        Component message;
        // A failed options save takes precedence whenever anything was applied, even if some
        // bindings also failed. Next comes partial success; for example, 3 applied and 1 failed
        // with the save succeeding gives the partial message. Then full success, and finally the
        // nothing-imported text.
        if (result.applied() > 0 && !result.optionsSaved()) {
            message = Component.translatable("calrobex.import.save_failed");
        } else if (result.failed() > 0) {
            message = Component.translatable("calrobex.import.partial", result.applied(), result.failed());
        } else if (result.applied() > 0) {
            // The count picks a plural form for the selected language, and that form is appended
            // to the translation key.
            String form = ImportCountForm.forCount(minecraft.getLanguageManager().getSelected(), result.applied());
            message = Component.translatable("calrobex.import.done." + form, result.applied());
        } else {
            message = Component.translatable("calrobex.import.none_imported");
        }
        graphics.drawCenteredString(font, message, width / 2, height / 2 - 8, 0xFFFFFF);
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
