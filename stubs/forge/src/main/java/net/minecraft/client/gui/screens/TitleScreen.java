/* Stand-in for Minecraft's TitleScreen, not the real class: the menu the game starts on. */
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.translatable("narrator.screen.title"));
    }

    @Override
    protected void init() {
        int top = f_96544_ / 4 + 48;
        // Only one button, and it enters a world directly; Minecraft's Singleplayer button opens
        // the world selection screen.
        addRenderableWidget(Button.builder(Component.translatable("menu.singleplayer"), button -> minecraft.enterWorld())
                .bounds(f_96543_ / 2 - 100, top, 200, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawString(font, "Minecraft " + minecraft.m_91388_() + "/Forge", 2, f_96544_ - 10, 0xFFFFFF);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
