/* Stand-in for Sophisticated Backpacks' key handling, not the real class: the open-backpack key (B). */
package net.p3pp3rf1y.sophisticatedbackpacks.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.p3pp3rf1y.sophisticatedbackpacks.client.gui.BackpackScreen;
import net.p3pp3rf1y.sophisticatedbackpacks.util.PlayerInventoryProvider;

/**
 * Registers the backpack key and, at each client tick's end, drains its queued presses; each press
 * handled while a player exists and no screen is open opens a BackpackScreen for the first
 * backpack in the player's inventory items, and the others are dropped.
 */
public final class KeybindHandler {
    public static final KeyMapping BACKPACK_OPEN_KEYBIND = new KeyMapping("key.sophisticatedbackpacks.open_backpack",
            BackpackKeyConflictContext.INSTANCE, InputConstants.Type.KEYSYM, 66, "key.categories.sophisticatedbackpacks");

    private KeybindHandler() {
    }

    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(BACKPACK_OPEN_KEYBIND);
    }

    /** At the end of a tick, each click in the world opens the first backpack the player carries. */
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        while (BACKPACK_OPEN_KEYBIND.consumeClick()) {
            ItemStack[] found = new ItemStack[1];
            if (minecraft.f_91074_ != null && minecraft.f_91080_ == null
                    && PlayerInventoryProvider.get().runOnBackpacks(minecraft.f_91074_, (backpack, handler, id, slot) -> {
                        found[0] = backpack;
                        return true;
                    })) {
                minecraft.m_91152_(new BackpackScreen(found[0]));
            }
        }
    }

    /** The backpack key counts in the world and in container screens. */
    public enum BackpackKeyConflictContext implements IKeyConflictContext {
        INSTANCE;

        @Override
        public boolean isActive() {
            Minecraft minecraft = Minecraft.m_91087_();
            return minecraft.f_91080_ == null || minecraft.f_91080_ instanceof AbstractContainerScreen<?>;
        }

        @Override
        public boolean conflicts(IKeyConflictContext other) {
            return other == this || other == KeyConflictContext.IN_GAME || other == KeyConflictContext.UNIVERSAL;
        }
    }
}
