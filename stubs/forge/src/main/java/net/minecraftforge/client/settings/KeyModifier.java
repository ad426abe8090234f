/* Stand-in for Forge's KeyModifier, not the real class: the modifier key a mapping needs held. */
package net.minecraftforge.client.settings;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public enum KeyModifier {
    /**
     * The name key here is the same on every system, but Forge uses a separate control key name on
     * macOS.
     */
    CONTROL("forge.controlsgui.control") {
        @Override
        public boolean isActive(IKeyConflictContext context) {
            return Screen.hasControlDown();
        }
    },
    SHIFT("forge.controlsgui.shift") {
        @Override
        public boolean isActive(IKeyConflictContext context) {
            return Screen.hasShiftDown();
        }
    },
    ALT("forge.controlsgui.alt") {
        @Override
        public boolean isActive(IKeyConflictContext context) {
            return Screen.hasAltDown();
        }
    },
    /** No modifier: in game anything may be held; elsewhere no modifier may be. */
    NONE(null) {
        @Override
        public boolean isActive(IKeyConflictContext context) {
            if (context != null && !context.conflicts(KeyConflictContext.IN_GAME)) {
                for (KeyModifier modifier : MODIFIER_VALUES) {
                    if (modifier.isActive(context)) {
                        return false;
                    }
                }
            }
            return true;
        }

        @Override
        public Component getCombinedName(InputConstants.Key key, Supplier<Component> defaultName) {
            return defaultName.get();
        }
    };

    public static final KeyModifier[] MODIFIER_VALUES = {SHIFT, CONTROL, ALT};

    private final String translationKey;

    KeyModifier(String translationKey) {
        this.translationKey = translationKey;
    }

    public abstract boolean isActive(IKeyConflictContext context);

    public Component getCombinedName(InputConstants.Key key, Supplier<Component> defaultName) {
        return Component.translatable(translationKey, defaultName.get());
    }

    public static KeyModifier valueFromString(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException | NullPointerException unknown) {
            return NONE;
        }
    }
}
