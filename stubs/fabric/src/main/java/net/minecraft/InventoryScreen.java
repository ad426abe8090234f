/*
 * Stand-in for Minecraft's InventoryScreen (its intermediary name is not used by CONTROL Keybind, so it carries a
 * plain name), not the real class: a container screen without slots.
 */
package net.minecraft;

/** The player's inventory. Like every container screen it keeps every key; the inventory key closes it. */
public class InventoryScreen extends class_437 {
    public InventoryScreen(class_310.Player player) {
        super(class_2561.method_43471("container.crafting"));
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        graphics.method_27535(field_22793, getTitle(), field_22789 / 2 - 9, field_22790 / 2 - 77, 0x404040);
    }

    @Override
    public boolean method_25404(int key, int scanCode, int modifiers) {
        if (super.method_25404(key, scanCode, modifiers)) {
            return true;
        }
        if (field_22787.field_1690.keyInventory.method_1417(key, scanCode)) {
            method_25419();
        }
        return true;
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
