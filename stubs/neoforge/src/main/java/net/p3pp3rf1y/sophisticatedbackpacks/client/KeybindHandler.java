/* Stand-in for Sophisticated Backpacks' key handling, not the real class: the open-backpack key (B). */
package net.p3pp3rf1y.sophisticatedbackpacks.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.p3pp3rf1y.sophisticatedbackpacks.client.gui.BackpackScreen;
import net.p3pp3rf1y.sophisticatedbackpacks.util.PlayerInventoryProvider;

public final class KeybindHandler {
    public static final KeyMapping BACKPACK_OPEN_KEYBIND = new KeyMapping("key.sophisticatedbackpacks.open_backpack",
            BackpackKeyConflictContext.INSTANCE, InputConstants.Type.KEYSYM, 66, "key.categories.sophisticatedbackpacks");

    private KeybindHandler() {
    }

    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(BACKPACK_OPEN_KEYBIND);
    }

    /** Each click in the world opens the first backpack the player carries. */
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        while (BACKPACK_OPEN_KEYBIND.consumeClick()) {
            ItemStack[] found = new ItemStack[1];
            if (minecraft.player != null && minecraft.screen == null
                    && PlayerInventoryProvider.get().runOnBackpacks(minecraft.player, (backpack, handler, id, slot) -> {
                        found[0] = backpack;
                        return true;
                    })) {
                // Opens the screen at once on the client with the first backpack in the main
                // inventory, where Sophisticated Backpacks itself sends an open request to the
                // server and lets the server open the backpack.
                minecraft.setScreen(new BackpackScreen(found[0]));
            }
        }
    }

    /** The backpack key counts in the world, in container screens and in the backpack's own screen. */
    public enum BackpackKeyConflictContext implements IKeyConflictContext {
        INSTANCE;

        @Override
        public boolean isActive() {
            Minecraft minecraft = Minecraft.getInstance();
            return minecraft.screen == null || minecraft.screen instanceof AbstractContainerScreen<?>
                    || minecraft.screen instanceof BackpackScreen;
        }

        @Override
        public boolean conflicts(IKeyConflictContext other) {
            return other == this || other == KeyConflictContext.IN_GAME || other == KeyConflictContext.UNIVERSAL;
        }
    }
}
