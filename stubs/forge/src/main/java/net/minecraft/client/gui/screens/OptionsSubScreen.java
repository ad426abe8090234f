/* Stand-in for Minecraft's OptionsSubScreen, not the real class: an options page that saves the options on leaving. */
package net.minecraft.client.gui.screens;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class OptionsSubScreen extends Screen {
    protected final Screen lastScreen;
    protected final Options options;

    protected OptionsSubScreen(Screen lastScreen, Options options, Component title) {
        super(title);
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    public void removed() {
        options.m_92169_();
    }

    @Override
    public void onClose() {
        minecraft.m_91152_(lastScreen);
    }
}
