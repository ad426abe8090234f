/*
 * Lists the import sources found on this system and lets the user pick one to preview. init builds
 * the list and buttons and starts discovery on a background thread through CompletableFuture. The
 * result is handed back to the client thread with minecraft.execute and dropped if this screen is
 * no longer shown. The import button stays inactive until a row is selected. Enter or the import
 * button opens an ImportPreviewScreen whose parent is this screen.
 */
package dev.calrobex.neoforge;

import dev.calrobex.common.importing.ImportSource;
import dev.calrobex.common.importing.ImportSourceCatalog;
import dev.calrobex.common.importing.LauncherInstanceDiscovery;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class ImportBrowserScreen extends Screen {
    private final Screen parent;
    private SourceList sourceList;
    private Button importButton;
    private boolean loading = true;
    private boolean failed;
    private List<ImportSource> sources = List.of();

    public ImportBrowserScreen(Screen parent) {
        super(Component.translatable("calrobex.import.choose"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Buttons take a third of the width less 8, kept between 100 and 160 px; width 480 gives
        // 152, width 900 caps at 160, and width 240 rises to 100.
        int buttonWidth = Math.min(160, Math.max(100, width / 3 - 8));
        // The list starts below the title at y 52 and leaves 94 px for the title and button rows;
        // 46 px rows fit the three text lines drawn at offsets 5, 19 and 32.
        sourceList = new SourceList(minecraft, width, Math.max(1, height - 94), 52, 46);
        addRenderableWidget(sourceList);
        importButton = Button.builder(Component.translatable("calrobex.import.action"), button -> openSelected())
                .bounds(width / 2 - buttonWidth - 4, height - 29, buttonWidth, 20)
                .build();
        // Nothing is selected yet, so importing is disabled until a row is chosen.
        importButton.active = false;
        addRenderableWidget(importButton);
        addRenderableWidget(Button.builder(Component.translatable("calrobex.common.back"),
                        button -> CalroBexClient.returnToParent(parent))
                .bounds(width / 2 + 4, height - 29, buttonWidth, 20)
                .build());
        // Discovery starts again on every init, including resizes, and replaces the list when it
        // finishes.
        findSources();
    }

    private void findSources() {
        // The current instance's options file is passed in alongside the discovered instances when
        // the selectable sources are built.
        Path currentOptions = minecraft.gameDirectory.toPath().resolve("options.txt");
        CompletableFuture.supplyAsync(() -> ImportSourceCatalog.forManualSelection(
                new LauncherInstanceDiscovery().discoverSystem(),
                currentOptions))
                .whenComplete((found, error) -> minecraft.execute(() -> {
                    // If the user left before discovery finished, the result is dropped and the
                    // widgets of the old screen are left untouched.
                    if (minecraft.screen != this) {
                        return;
                    }
                    loading = false;
                    // On failure the list is emptied, and render shows the failed message instead
                    // of the none-found message.
                    failed = error != null;
                    sources = error == null ? found : List.of();
                    sourceList.setSources(sources);
                    // setSources clears the selection, so this sets the button inactive after
                    // every load.
                    importButton.active = sourceList.getSelected() != null;
                }));
    }

    /**
     * Does nothing without a selection, which covers Enter and clicks that arrive while the list
     * is still empty.
     */
    private void openSelected() {
        SourceEntry selected = sourceList.getSelected();
        if (selected != null) {
            minecraft.setScreen(new ImportPreviewScreen(this, selected.source));
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, Component.translatable("calrobex.import.choose"),
                width / 2, 16, 0xFFFFFF);
        // While loading, the finding message covers the empty list; afterwards an empty list shows
        // either the failed or the none-found text.
        if (loading) {
            graphics.drawCenteredString(font, Component.translatable("calrobex.import.finding"),
                    width / 2, height / 2, 0xFFFFFF);
        } else if (sources.isEmpty()) {
            String key = failed ? "calrobex.import.failed" : "calrobex.import.none";
            graphics.drawCenteredString(font, Component.translatable(key),
                    width / 2, height / 2, 0xBFBFBF);
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Both Enter keys open the selection; without one, the key goes to the default handling,
        // which includes Escape closing.
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)
                && sourceList.getSelected() != null) {
            openSelected();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        CalroBexClient.returnToParent(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private final class SourceList extends ObjectSelectionList<SourceEntry> {
        private SourceList(Minecraft minecraft, int width, int height, int top, int rowHeight) {
            super(minecraft, width, height, top, rowHeight);
        }

        private void setSources(List<ImportSource> newSources) {
            clearEntries();
            newSources.forEach(source -> addEntry(new SourceEntry(source)));
            // Reloading always drops any earlier selection, since the old entries are gone.
            setSelected(null);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            boolean handled = super.mouseClicked(mouseX, mouseY, button);
            // Keeps the import button in step with any selection change the list makes while
            // handling a click.
            if (handled) {
                importButton.active = getSelected() != null;
            }
            return handled;
        }
    }

    private final class SourceEntry extends ObjectSelectionList.Entry<SourceEntry> {
        private final ImportSource source;

        private SourceEntry(ImportSource source) {
            this.source = source;
        }

        @Override
        public Component getNarration() {
            return Component.literal(source.displayName())
                    .append(" — ")
                    .append(source.minecraftVersion())
                    .append(" — ")
                    .append(source.loader());
        }

        @Override
        public void render(GuiGraphics graphics, int index, int top, int left, int rowWidth, int rowHeight,
                           int mouseX, int mouseY, boolean hovering, float partialTick) {
            // The name is cut to the row width less 18 px, but never to less than 20 px on very
            // narrow rows.
            String name = font.plainSubstrByWidth(source.displayName(), Math.max(20, rowWidth - 18));
            graphics.drawString(font, name, left + 8, top + 5, 0xFFFFFF);
            Component version = Component.literal(source.minecraftVersion()).append(" • ").append(source.loader());
            graphics.drawString(font, version, left + 8, top + 19, 0xC8C8C8);
            Component origin = Component.translatable("calrobex.import.launcher", source.launcher());
            graphics.drawString(font, origin, left + 8, top + 32, 0x8F969F);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Only a left click selects a row and enables importing; other buttons are not
            // consumed.
            if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                return false;
            }
            sourceList.setSelected(this);
            importButton.active = true;
            return true;
        }
    }
}
