/*
 * Stand-in for Minecraft's TitleScreen (class_442), not the real class: it shows the game's version only; worlds are
 * entered from the console ({@code screen world}).
 */
package net.minecraft;

/** The title screen. */
public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43471("narrator.screen.title"));
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        graphics.method_25303(field_22793, "Minecraft " + field_22787.method_1515(), 2, field_22790 - 10, 0xFFFFFF);
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
