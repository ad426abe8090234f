/*
 * Lists import sources found by a background scan of the system, lets one be picked, and opens an
 * ImportPreviewScreen for it. method_25426 lays out the source list and two buttons, then starts
 * findSources. The scan's callback runs through field_22787.execute and updates loading, failed,
 * sources and the list together. The import button's field_22763 tracks whether the list has a
 * selected entry; it is updated after loading, after any list click and on an entry click. Enter
 * and the import button both go through openSelected, while Back and method_25419 return to
 * parent.
 */
package dev.calrobex.client;

import dev.calrobex.common.importing.ImportSource;
import dev.calrobex.common.importing.ImportSourceCatalog;
import dev.calrobex.common.importing.LauncherInstanceDiscovery;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/// Lists launcher instances found on this system so one can be chosen as an import source.
public final class ImportBrowserScreen extends ClientScreen {
    private final class_437 parent;

    private SourceList sourceList;
    private class_4185 importButton;
    private boolean loading = true;
    private boolean failed;
    private List<ImportSource> sources = List.of();

    public ImportBrowserScreen(class_437 parent) {
        super(class_2561.method_43471("calrobex.import.choose"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Half of field_22789 less a 24 margin, capped at 160 and never below 1. For example, 300
        // gives (300 - 24) / 2 = 138, 400 gives 188 which is capped to 160, and 20 gives -2 which
        // is raised to 1.
        int buttonWidth = Math.max(1, Math.min(160, (this.field_22789 - 24) / 2));
        // The list starts at 52 and ends 42 above field_22790, but never ends above 54, so the end
        // always lies below the start. Each row is 46 high, which fits the three text lines drawn
        // at offsets 5, 19 and 32 in renderEntry.
        this.sourceList = new SourceList(
                this.field_22787,
                this.field_22789,
                this.field_22790,
                52,
                Math.max(54, this.field_22790 - 42),
                46
        );
        this.method_37063(this.sourceList);

        this.importButton = this.method_37063(ClientUi.builder(
                class_2561.method_43471("calrobex.import.action"),
                button -> this.openSelected()
        ).bounds(this.field_22789 / 2 - buttonWidth - 4, this.field_22790 - 29, buttonWidth, 20).build());
        // Starts false because nothing can be selected until the scan finishes and a row is
        // clicked.
        this.importButton.field_22763 = false;

        this.method_37063(ClientUi.builder(
                class_2561.method_43471("calrobex.common.back"),
                button -> ClientUi.setScreen(this.parent)
        ).bounds(this.field_22789 / 2 + 4, this.field_22790 - 29, buttonWidth, 20).build());
        // Runs last because its callback writes into sourceList and importButton, so both must
        // already exist.
        this.findSources();
    }

    private void findSources() {
        // The options path is resolved on the calling thread, so the background task captures only
        // a Path.
        Path currentOptions = this.field_22787.field_1697.toPath().resolve("options.txt");
        // Discovery and cataloguing run on the common pool. whenComplete fires on both success and
        // failure, and every state change is handed to field_22787.execute.
        CompletableFuture.supplyAsync(() -> ImportSourceCatalog.forManualSelection(
                new LauncherInstanceDiscovery().discoverSystem(),
                currentOptions
        )).whenComplete((found, error) -> this.field_22787.execute(() -> {
            // Results are dropped if another screen has replaced this one before the scan ends,
            // for example after Back.
            if (ClientUi.currentScreen() != this) {
                return;
            }
            this.loading = false;
            // On error the list is emptied and failed is set, so renderContent shows the failed
            // text instead of the none text.
            this.failed = error != null;
            this.sources = error == null ? found : List.of();
            this.sourceList.setSources(this.sources);
            // setSources has just cleared the selection, so this normally leaves the import button
            // with field_22763 false.
            this.importButton.field_22763 = this.sourceList.method_25334() != null;
        }));
    }

    private void openSelected() {
        SourceEntry selected = this.sourceList.method_25334();
        if (selected != null) {
            ClientUi.setScreen(new ImportPreviewScreen(this, selected.source));
        }
    }

    @Override
    protected void renderContent(ClientGraphics graphics, int mouseX, int mouseY, float partialTick) {
        ClientUi.renderMenuBackground(this, graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.field_22793, class_2561.method_43471("calrobex.import.choose"), this.field_22789 / 2, 16, 0xFFFFFF);
        this.renderWidgets(graphics, mouseX, mouseY, partialTick);
        // Loading text takes precedence. After loading, grey text appears only when no sources
        // exist, and failed picks which key is shown.
        if (this.loading) {
            graphics.drawCenteredString(this.field_22793, class_2561.method_43471("calrobex.import.finding"), this.field_22789 / 2, this.field_22790 / 2, 0xFFFFFF);
        } else if (this.sources.isEmpty()) {
            String key = this.failed ? "calrobex.import.failed" : "calrobex.import.none";
            graphics.drawCenteredString(this.field_22793, class_2561.method_43471(key), this.field_22789 / 2, this.field_22790 / 2, 0xBFBFBF);
        }
    }

    @Override
    protected boolean handleKeyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter is consumed only when an entry is selected. Otherwise false is returned so the key
        // is not claimed.
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) && this.sourceList.method_25334() != null) {
            this.openSelected();
            return true;
        }
        return false;
    }

    @Override
    public void method_25419() {
        ClientUi.setScreen(this.parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private final class SourceList extends ClientObjectSelectionList<SourceEntry> {
        private SourceList(class_310 minecraft, int width, int height, int top, int bottom, int itemHeight) {
            super(minecraft, width, height, top, bottom, itemHeight);
        }

        /**
         * method_25339 drops the old entries and one entry is added per source in list order.
         * method_25313(null) then clears the selection, so a stale pick never survives a reload.
         * An empty list simply leaves no rows.
         */
        private void setSources(List<ImportSource> newSources) {
            this.method_25339();
            newSources.forEach(source -> this.method_25321(new SourceEntry(source)));
            this.method_25313(null);
        }

        /**
         * Re-syncs the import button after any click on the list, including a click that leaves no
         * selection.
         */
        @Override
        protected void afterListClick() {
            ImportBrowserScreen.this.importButton.field_22763 = this.method_25334() != null;
        }
    }

    private final class SourceEntry extends ClientListEntry<SourceEntry> {
        private final ImportSource source;

        private SourceEntry(ImportSource source) {
            this.source = source;
        }

        @Override
        public class_2561 method_37006() {
            // Joins the name, the version and the loader with em-dash separators.
            return class_2561.method_43470(source.displayName())
                    .method_27693(" — ").method_27693(source.minecraftVersion())
                    .method_27693(" — ").method_27693(source.loader());
        }

        @Override
        protected void renderEntry(ClientGraphics graphics, int index, int top, int left, int rowWidth, int rowHeight, boolean hovering, float partialTick) {
            // The name is trimmed to rowWidth - 18, and never to less than 20. For example, a
            // rowWidth of 220 allows 202.
            String name = ImportBrowserScreen.this.field_22793.method_27523(source.displayName(), Math.max(20, rowWidth - 18));
            graphics.drawString(ImportBrowserScreen.this.field_22793, name, left + 8, top + 5, 0xFFFFFF);
            class_2561 version = class_2561.method_43470(source.minecraftVersion()).method_27693(" • ").method_27693(source.loader());
            graphics.drawString(ImportBrowserScreen.this.field_22793, version, left + 8, top + 19, 0xC8C8C8);
            class_2561 origin = class_2561.method_43469("calrobex.import.launcher", source.launcher());
            graphics.drawString(ImportBrowserScreen.this.field_22793, origin, left + 8, top + 32, 0x8F969F);
        }

        @Override
        protected boolean onEntryClick(double mouseX, double mouseY, int button) {
            // Only button 0 selects an entry. Any other button returns false, leaving the click
            // unhandled here.
            if (button != 0) {
                return false;
            }
            ImportBrowserScreen.this.sourceList.method_25313(this);
            // Set directly because this entry has just become the selection.
            ImportBrowserScreen.this.importButton.field_22763 = true;
            return true;
        }
    }
}
