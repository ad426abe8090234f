/* Stand-in for Minecraft's Inventory, not the real class: the player's 36 item slots (0-8 the hotbar). */
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public int selected;

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    /** Puts the stack into the first free slot; false when the inventory is full. */
    public boolean add(ItemStack stack) {
        // This never merges into like stacks, unlike Minecraft's Inventory.add.
        for (int slot = 0; slot < items.size(); slot++) {
            if (items.get(slot).m_41619_()) {
                items.set(slot, stack);
                return true;
            }
        }
        return false;
    }
}
