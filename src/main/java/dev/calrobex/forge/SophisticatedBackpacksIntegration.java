/*
 * Decides whether a Sophisticated Backpacks "open backpack" keybind applies to the current client
 * state. supports matches on mod id and translation-key suffix. isEligible branches on the open
 * screen: in a container screen only the hovered slot counts. In a screen whose class name ends in
 * BackpackScreen, or with no screen, it asks the mod by reflection whether the player carries a
 * backpack. The reflective handles are resolved lazily and cached in a volatile field, and a
 * failed load makes every reflective check answer false.
 */
package dev.calrobex.forge;

import dev.calrobex.common.keybind.KeybindEntry;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

final class SophisticatedBackpacksIntegration implements InputIntegration {
    private static final String MOD_ID = "sophisticatedbackpacks";
    private static final String ACTION_SUFFIX = ".open_backpack";

    private static final String PROVIDER =
            "net.p3pp3rf1y.sophisticatedbackpacks.util.PlayerInventoryProvider";
    private static final String CONSUMER = PROVIDER + "$BackpackInventorySlotConsumer";

    /**
     * Stays null until a load succeeds; volatile so the unlocked read in reflectionAccess sees a
     * fully built record.
     */
    private volatile ReflectionAccess reflection;

    @Override
    public boolean supports(KeybindEntry entry) {
        return MOD_ID.equals(entry.modId())
                && entry.translationKey().endsWith(ACTION_SUFFIX);
    }

    @Override
    public boolean isEligible(KeybindEntry entry, Minecraft minecraft) {
        if (minecraft == null || minecraft.f_91074_ == null) {
            return false;
        }
        // In container screens the hovered slot alone decides, e.g. hovering an empty slot gives
        // false even if the player carries a backpack.
        if (minecraft.f_91080_ instanceof AbstractContainerScreen<?> container) {
            Slot slot = container.getSlotUnderMouse();
            return slot != null && isBackpack(slot.m_7993_()) && slot.m_7993_().m_41613_() == 1;
        }
        // Other screens are rejected unless their class name ends in BackpackScreen.
        if (minecraft.f_91080_ != null) {
            return minecraft.f_91080_.getClass().getName().endsWith("BackpackScreen")
                    && hasBackpack(minecraft.f_91074_);
        }
        return hasBackpack(minecraft.f_91074_);
    }

    private boolean hasBackpack(Player player) {
        try {
            ReflectionAccess access = reflectionAccess();
            if (access == null) {
                return false;
            }
            // get is invoked with a null receiver, as a static method must be; Boolean.TRUE.equals
            // turns a null or non-Boolean return into false.
            Object provider = access.getProvider().invoke(null);
            return Boolean.TRUE.equals(
                    access.runOnBackpacks().invoke(provider, player, access.consumer()));
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    private ReflectionAccess reflectionAccess() {
        ReflectionAccess current = reflection;
        if (current != null) {
            return current;
        }
        // Second null check under the lock stops two threads loading at once; a null load result
        // leaves the field null, so later calls retry.
        synchronized (this) {
            if (reflection == null) {
                reflection = ReflectionAccess.load();
            }
            return reflection;
        }
    }

    private static boolean isBackpack(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        // Matches the item by class-name suffix, so the mod's classes are never referenced at
        // compile time.
        String className = stack.m_41720_().getClass().getName();
        return className.endsWith(".backpack.BackpackItem");
    }

    private record ReflectionAccess(
            Method getProvider,
            Method runOnBackpacks,
            Object consumer
    ) {
        private static ReflectionAccess load() {
            try {
                Class<?> providerClass = Class.forName(PROVIDER);
                Class<?> consumerClass = Class.forName(CONSUMER);
                Method getProvider = providerClass.getMethod("get");
                Method runOnBackpacks = providerClass.getMethod("runOnBackpacks", Player.class, consumerClass);
                // Consumer that answers true for the first backpack slot it is given
                Object consumer = Proxy.newProxyInstance(
                        consumerClass.getClassLoader(),
                        new Class[]{consumerClass},
                        (proxy, method, arguments) -> true
                );
                return new ReflectionAccess(getProvider, runOnBackpacks, consumer);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // Reached when either class or method cannot be found, e.g. when the mod is not
                // present.
                return null;
            }
        }
    }
}
