/* Stand-in for Minecraft's KeyMapping with Forge's additions, not the real class: only what CONTROL Keybind and the game call. */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;

/**
 * An action and the key that triggers it. As in Forge, every mapping on a key is kept (not only the last one), and
 * a press gives a click to each of them whose conflict context is active and whose modifier matches.
 */
public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new HashMap<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();
    private static final Map<String, Integer> CATEGORY_SORT_ORDER = Map.of(
            "key.categories.movement", 1, "key.categories.gameplay", 2, "key.categories.inventory", 3,
            "key.categories.creative", 4, "key.categories.multiplayer", 5, "key.categories.ui", 6,
            "key.categories.misc", 7);

    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private final KeyModifier defaultKeyModifier;
    private InputConstants.Key key;
    private KeyModifier keyModifier;
    private IKeyConflictContext keyConflictContext;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, KeyModifier.NONE, type.getOrCreate(keyCode), category);
    }

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this(name, context, KeyModifier.NONE, type.getOrCreate(keyCode), category);
    }

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Key key, String category) {
        this(name, context, KeyModifier.NONE, key, category);
    }

    public KeyMapping(String name, IKeyConflictContext context, KeyModifier modifier, InputConstants.Type type,
                      int keyCode, String category) {
        this(name, context, modifier, type.getOrCreate(keyCode), category);
    }

    public KeyMapping(String name, IKeyConflictContext context, KeyModifier modifier, InputConstants.Key key,
                      String category) {
        this.name = name;
        this.category = category;
        this.defaultKey = key;
        this.key = key;
        this.defaultKeyModifier = modifier;
        this.keyModifier = modifier;
        this.keyConflictContext = context;
        ALL.put(name, this);
        MAP.computeIfAbsent(key, ignored -> new ArrayList<>()).add(this);
    }

    /** A press of the key: one click for each mapping on it that is active and whose modifier matches. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : List.copyOf(MAP.getOrDefault(key, List.of()))) {
            if (mapping.isActiveAndMatches(key)) {
                mapping.clickCount++;
            }
        }
    }

    /** The key went down or up: every mapping on it follows. */
    public static void set(InputConstants.Key key, boolean held) {
        for (KeyMapping mapping : List.copyOf(MAP.getOrDefault(key, List.of()))) {
            mapping.setDown(held);
        }
    }

    public static void releaseAll() {
        for (KeyMapping mapping : ALL.values()) {
            mapping.release();
        }
    }

    /** resetMapping(): rebuilds the key lookup after keys were changed with setKey. */
    public static void m_90854_() {
        MAP.clear();
        for (KeyMapping mapping : ALL.values()) {
            MAP.computeIfAbsent(mapping.key, ignored -> new ArrayList<>()).add(mapping);
        }
    }

    /** getName() */
    public String m_90860_() {
        return name;
    }

    /** getCategory() */
    public String m_90858_() {
        return category;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    /** getDefaultKey() */
    public InputConstants.Key m_90861_() {
        return defaultKey;
    }

    /** setKey(key) */
    public void m_90848_(InputConstants.Key key) {
        this.key = key;
    }

    /** isUnbound() */
    public boolean m_90862_() {
        return key.equals(InputConstants.UNKNOWN);
    }

    public String saveString() {
        return key.m_84874_();
    }

    /** matches(keyCode, scanCode): whether the key code (or, for an unknown key code, the scan code) is this mapping's key. */
    public boolean m_90832_(int keyCode, int scanCode) {
        if (keyCode == InputConstants.UNKNOWN.m_84873_()) {
            return key.m_84868_() == InputConstants.Type.SCANCODE && key.m_84873_() == scanCode;
        }
        return key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() == keyCode;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return isDown && isConflictContextAndModifierActive();
    }

    public void setDown(boolean down) {
        isDown = down;
    }

    private void release() {
        clickCount = 0;
        setDown(false);
    }

    /** getTranslatedKeyMessage() */
    public Component m_90863_() {
        return keyModifier.getCombinedName(key, key::getDisplayName);
    }

    public IKeyConflictContext getKeyConflictContext() {
        return keyConflictContext;
    }

    public void setKeyConflictContext(IKeyConflictContext keyConflictContext) {
        this.keyConflictContext = keyConflictContext;
    }

    public KeyModifier getKeyModifier() {
        return keyModifier;
    }

    /** Sets key and modifier together and files the mapping under its new key at once. */
    public void setKeyModifierAndCode(KeyModifier modifier, InputConstants.Key key) {
        MAP.getOrDefault(this.key, new ArrayList<>()).remove(this);
        // Unlike Forge, a modifier that matches the key itself (Ctrl bound to Ctrl) is kept
        // instead of being turned into NONE.
        this.key = key;
        this.keyModifier = modifier;
        MAP.computeIfAbsent(key, ignored -> new ArrayList<>()).add(this);
    }

    public void setToDefault() {
        setKeyModifierAndCode(defaultKeyModifier, defaultKey);
    }

    public boolean isConflictContextAndModifierActive() {
        return keyConflictContext.isActive() && keyModifier.isActive(keyConflictContext);
    }

    public boolean isActiveAndMatches(InputConstants.Key key) {
        return !key.equals(InputConstants.UNKNOWN) && key.equals(this.key) && isConflictContextAndModifierActive();
    }

    /** Vanilla's order: known categories first in their order, then other categories by name; names within one. */
    @Override
    public int compareTo(KeyMapping other) {
        Language language = Language.getInstance();
        if (category.equals(other.category)) {
            return language.getOrDefault(name).compareTo(language.getOrDefault(other.name));
        }
        Integer mine = CATEGORY_SORT_ORDER.get(category);
        Integer theirs = CATEGORY_SORT_ORDER.get(other.category);
        if (mine == null || theirs == null) {
            return mine != null ? -1 : theirs != null ? 1
                    : language.getOrDefault(category).compareTo(language.getOrDefault(other.category));
        }
        return mine.compareTo(theirs);
    }
}
