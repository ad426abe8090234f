/* Stand-in for Minecraft's KeyBindsScreen, not the real class: the key mappings list with "Reset Keys" and "Done". */
package net.minecraft.client.gui.screens.controls;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.OptionsSubScreen;
import net.minecraft.network.chat.Component;

public class KeyBindsScreen extends OptionsSubScreen {
    /**
     * No key capture for rebinding, unlike Minecraft's screen.
     */
    private KeyBindsList keyBindsList;

    public KeyBindsScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, Component.translatable("controls.keybinds.title"));
    }

    @Override
    protected void init() {
        keyBindsList = addRenderableWidget(new KeyBindsList(this, minecraft));
        // This button always stays active; Minecraft enables it only while some mapping differs
        // from its default.
        addRenderableWidget(Button.builder(Component.translatable("controls.resetAll"), button -> {
            for (KeyMapping mapping : options.f_92059_) {
                mapping.setToDefault();
            }
            keyBindsList.resetMappingAndUpdateButtons();
        }).bounds(f_96543_ / 2 - 155, f_96544_ - 29, 150, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(f_96543_ / 2 + 5, f_96544_ - 29, 150, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics);
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, f_96543_ / 2, 12, 0xFFFFFF);
    }
}
