/* Stand-in for Minecraft's ItemStack, not the real class: a count of one item. */
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    /**
     * The count is fixed here, but the game's ItemStack can change it after creation.
     */
    private final int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** getItem() */
    public Item m_41720_() {
        return item;
    }

    /** getCount() */
    public int m_41613_() {
        return count;
    }

    /** isEmpty() */
    public boolean m_41619_() {
        return item == null || count <= 0;
    }

    public Component getHoverName() {
        return m_41619_() ? Component.translatable("block.minecraft.air") : Component.translatable(item.getDescriptionId());
    }
}
