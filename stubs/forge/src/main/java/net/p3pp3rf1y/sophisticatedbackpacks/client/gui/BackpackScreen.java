/* Stand-in for Sophisticated Backpacks' BackpackScreen, not the real class: an open backpack (its contents are not modelled). */
package net.p3pp3rf1y.sophisticatedbackpacks.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;

public class BackpackScreen extends Screen {
    public BackpackScreen(ItemStack backpack) {
        super(backpack.getHoverName());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
