/* Stand-in for Minecraft's Player, not the real class: a player with an inventory. */
package net.minecraft.world.entity.player;

import net.minecraft.world.inventory.InventoryMenu;

public abstract class Player {
    public final InventoryMenu inventoryMenu;
    private final Inventory inventory;

    protected Player() {
        inventory = new Inventory();
        inventoryMenu = new InventoryMenu(inventory);
    }

    public Inventory getInventory() {
        return inventory;
    }
}
