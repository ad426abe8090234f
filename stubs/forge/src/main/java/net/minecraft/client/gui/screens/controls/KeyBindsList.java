/* Stand-in for Minecraft's KeyBindsList, not the real class: one row per category heading and per key mapping. */
package net.minecraft.client.gui.screens.controls;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.network.chat.Component;

public class KeyBindsList extends ObjectSelectionList<KeyBindsList.Entry> {
    public KeyBindsList(KeyBindsScreen screen, Minecraft minecraft) {
        super(minecraft, screen.f_96543_ + 45, screen.f_96544_, 20, screen.f_96544_ - 32, 20);
        KeyMapping[] mappings = minecraft.options.f_92059_.clone();
        Arrays.sort(mappings);
        String category = null;
        for (KeyMapping mapping : mappings) {
            if (!mapping.m_90858_().equals(category)) {
                category = mapping.m_90858_();
                addEntry(new CategoryEntry(Component.translatable(category)));
            }
            addEntry(new KeyEntry(mapping));
        }
    }

    public void resetMappingAndUpdateButtons() {
        // Only rebuilds the key lookup; Minecraft's version also refreshes each row's key button
        // and conflict marking.
        KeyMapping.m_90854_();
    }

    @Override
    public int getRowWidth() {
        return 340;
    }

    public abstract static class Entry extends ObjectSelectionList.Entry<Entry> {
        @Override
        public void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                           int mouseX, int mouseY, boolean hovering, float partialTick) {
            // Draws only a hover tint; Minecraft's rows draw their label, key button and reset
            // button.
            graphics.fill(left, top, left + width, top + height, hovering ? 0x30FFFFFF : 0);
        }
    }

    /** A category heading. */
    public static final class CategoryEntry extends Entry {
        private final Component name;

        CategoryEntry(Component name) {
            this.name = name;
        }

        @Override
        public Component getNarration() {
            return name;
        }
    }

    /** A key mapping's name and the key it is bound to (with its modifier). */
    public static final class KeyEntry extends Entry {
        private final KeyMapping mapping;

        KeyEntry(KeyMapping mapping) {
            this.mapping = mapping;
        }

        @Override
        public Component getNarration() {
            return Component.translatable(mapping.m_90860_()).append(": ").append(mapping.m_90863_());
        }
    }
}
