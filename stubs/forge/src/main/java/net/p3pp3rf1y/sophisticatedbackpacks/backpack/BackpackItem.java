/* Stand-in for Sophisticated Backpacks' BackpackItem, not the real class: an item that is a backpack. */
package net.p3pp3rf1y.sophisticatedbackpacks.backpack;

import net.minecraft.world.item.Item;

public class BackpackItem extends Item {
    public BackpackItem() {
        super("item.sophisticatedbackpacks.backpack");
    }
}
