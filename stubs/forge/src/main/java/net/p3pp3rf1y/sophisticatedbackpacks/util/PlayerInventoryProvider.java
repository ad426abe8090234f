/* Stand-in for Sophisticated Backpacks' PlayerInventoryProvider, not the real class: finds the backpacks a player carries. */
package net.p3pp3rf1y.sophisticatedbackpacks.util;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;

public class PlayerInventoryProvider {
    private static final PlayerInventoryProvider INSTANCE = new PlayerInventoryProvider();

    public static PlayerInventoryProvider get() {
        return INSTANCE;
    }

    /** Offers each backpack in the player's inventory to the consumer until it accepts one; true when one was. */
    public boolean runOnBackpacks(Player player, BackpackInventorySlotConsumer consumer) {
        return runOnBackpacks(player, consumer, false);
    }

    /**
     * This stub ignores onlyAccessible and searches only the main inventory, unlike the mod, which
     * also searches its other inventory handlers.
     */
    public boolean runOnBackpacks(Player player, BackpackInventorySlotConsumer consumer, boolean onlyAccessible) {
        List<ItemStack> items = player.getInventory().items;
        for (int slot = 0; slot < items.size(); slot++) {
            ItemStack stack = items.get(slot);
            if (stack.m_41720_() instanceof BackpackItem && consumer.accept(stack, "main", "", slot)) {
                return true;
            }
        }
        return false;
    }

    @FunctionalInterface
    public interface BackpackInventorySlotConsumer {
        boolean accept(ItemStack backpack, String inventoryHandlerName, String identifier, int slot);
    }
}
