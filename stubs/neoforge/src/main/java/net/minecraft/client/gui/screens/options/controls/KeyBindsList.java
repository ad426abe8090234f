/* Stand-in for Minecraft's KeyBindsList, not the real class: one row per category heading and per key mapping. */
package net.minecraft.client.gui.screens.options.controls;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.network.chat.Component;

public class KeyBindsList extends ObjectSelectionList<KeyBindsList.Entry> {
    public KeyBindsList(KeyBindsScreen screen, Minecraft minecraft) {
        super(minecraft, screen.width, screen.height - 66, 33, 20);
        KeyMapping[] mappings = minecraft.options.keyMappings.clone();
        Arrays.sort(mappings);
        String category = null;
        for (KeyMapping mapping : mappings) {
            if (!mapping.getCategory().equals(category)) {
                category = mapping.getCategory();
                addEntry(new CategoryEntry(Component.translatable(category)));
            }
            addEntry(new KeyEntry(mapping));
        }
    }

    public void resetMappingAndUpdateButtons() {
        // Only the key lookup is rebuilt in this stub; Minecraft then also refreshes every row's
        // buttons.
        KeyMapping.resetMapping();
    }

    @Override
    public int getRowWidth() {
        return 340;
    }

    public abstract static class Entry extends ObjectSelectionList.Entry<Entry> {
        @Override
        public void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                           int mouseX, int mouseY, boolean hovering, float partialTick) {
            // Rows draw just a hover shade here; in Minecraft a key row shows its name with
            // buttons to rebind and reset it.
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
            return Component.translatable(mapping.getName()).append(": ").append(mapping.getTranslatedKeyMessage());
        }
    }
}
