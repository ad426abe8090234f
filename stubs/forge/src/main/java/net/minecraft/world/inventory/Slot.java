/* Stand-in for Minecraft's Slot, not the real class: one container slot at a place in a menu. */
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container container;
    public final int x;
    public final int y;
    private final int slot;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    /** getItem() */
    public ItemStack m_7993_() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !m_7993_().m_41619_();
    }
}
