/* Stand-in for Sophisticated Backpacks' items, not the real class: the one backpack. */
package net.p3pp3rf1y.sophisticatedbackpacks.init;

import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;

public final class ModItems {
    public static final BackpackItem BACKPACK = new BackpackItem();

    private ModItems() {
    }
}
