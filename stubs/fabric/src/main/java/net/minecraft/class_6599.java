/* Stand-in for Minecraft's KeyBindsScreen (class_6599), not the real class: only what CONTROL Keybind calls (plain names for the rest). */
package net.minecraft;

import static org.lwjgl.glfw.GLFW.*;

import java.util.Arrays;

/**
 * The Key Binds screen: the list of key mappings by category, "Reset Keys" and "Done". Clicking a mapping's row
 * selects it; the next key or mouse button pressed becomes its key (Escape unbinds it). Options are saved when the
 * screen is removed.
 */
public class class_6599 extends class_437 {
    private final class_437 lastScreen;
    private final class_315 options;
    public class_304 selectedKey;
    private KeyList keyList;
    private class_4185 resetButton;

    public class_6599(class_437 lastScreen, class_315 options) {
        super(class_2561.method_43471("controls.keybinds.title"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    protected void method_25426() {
        keyList = addWidget(new KeyList());
        resetButton = method_37063(class_4185.method_46430(class_2561.method_43471("controls.resetAll"), button -> {
            for (class_304 mapping : options.field_1839) {
                mapping.method_1422(mapping.method_1429());
            }
            class_304.method_1426();
        }).method_46434(field_22789 / 2 - 155, field_22790 - 29, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), button -> field_22787.method_1507(lastScreen))
                .method_46434(field_22789 / 2 - 155 + 160, field_22790 - 29, 150, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        method_25420(graphics);
        keyList.method_25394(graphics, mouseX, mouseY, partialTick);
        graphics.method_27534(field_22793, getTitle(), field_22789 / 2, 8, 0xFFFFFF);
        resetButton.field_22763 = Arrays.stream(options.field_1839).anyMatch(mapping -> !mapping.isDefault());
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25404(int key, int scanCode, int modifiers) {
        if (selectedKey == null) {
            return super.method_25404(key, scanCode, modifiers);
        }
        options.setKey(selectedKey, key == GLFW_KEY_ESCAPE ? class_3675.UNKNOWN : class_3675.method_15985(key, scanCode));
        selectedKey = null;
        class_304.method_1426();
        return true;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (selectedKey == null) {
            return super.method_25402(mouseX, mouseY, button);
        }
        options.setKey(selectedKey, class_3675.class_307.field_1672.method_1447(button));
        selectedKey = null;
        class_304.method_1426();
        return true;
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(lastScreen);
    }

    @Override
    public void method_25432() {
        options.method_1640();
    }

    /** The mappings sorted by category order, then by name, under a row for each category. */
    private final class KeyList extends class_4280<Row> {
        KeyList() {
            super(class_6599.this.field_22787, class_6599.this.field_22789 + 45, class_6599.this.field_22790, 20,
                    class_6599.this.field_22790 - 32, 20);
            class_304[] sorted = options.field_1839.clone();
            Arrays.sort(sorted);
            String category = null;
            for (class_304 mapping : sorted) {
                if (!mapping.method_1423().equals(category)) {
                    category = mapping.method_1423();
                    method_25321(new Row(class_2561.method_43471(category), null));
                }
                method_25321(new Row(class_2561.method_43471(mapping.method_1431()), mapping));
            }
        }

        @Override
        public int getRowWidth() {
            return super.getRowWidth() + 32;
        }
    }

    /** A category heading, or a mapping's name with its key (between "> <" while selected, "[ ]" when shared). */
    private final class Row extends class_4280.class_4281<Row> {
        private final class_2561 name;
        private final class_304 mapping;

        Row(class_2561 name, class_304 mapping) {
            this.name = name;
            this.mapping = mapping;
        }

        @Override
        public void method_25343(class_332 graphics, int index, int top, int left, int width, int height, int mouseX,
                int mouseY, boolean hovered, float partialTick) {
            if (mapping == null) {
                graphics.method_27534(field_22793, name, field_22789 / 2, top + height - 9, 0xFFFFFF);
                return;
            }
            graphics.method_27535(field_22793, name, left + 90 - field_22793.method_27525(name), top + 5, 0xFFFFFF);
            String key = mapping.method_16007().getString();
            boolean shared = !mapping.method_1415()
                    && Arrays.stream(options.field_1839).anyMatch(other -> other != mapping && other.same(mapping));
            if (mapping == selectedKey) {
                key = "> " + key + " <";
            } else if (shared) {
                key = "[ " + key + " ]";
            }
            graphics.method_25300(field_22793, key, left + 105 + 37, top + 5, shared ? 0xFF5555 : 0xFFFFFF);
        }

        /**
         * A left click anywhere on a mapping's row selects it in this stub. In Minecraft, each
         * mapping row holds its own button that selects the mapping, plus a reset button for that
         * one mapping, and this stub has neither.
         */
        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            if (mapping == null || button != 0) {
                return false;
            }
            selectedKey = mapping;
            return true;
        }

        @Override
        public class_2561 method_37006() {
            return name;
        }
    }
}
