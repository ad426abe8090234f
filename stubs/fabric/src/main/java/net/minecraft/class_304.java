/*
 * Stand-in for Minecraft's KeyMapping (class_304), not the real class: only what CONTROL Keybind calls, plus the
 * plain-named members the game itself uses (click, isDown, releaseAll, the category order).
 */
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An action with its key. As in vanilla, a key drives one mapping only: the last registered on it, found in a static
 * map that {@link #method_1426()} rebuilds after keys change.
 */
public class class_304 implements Comparable<class_304> {
    private static final Map<String, class_304> ALL = new LinkedHashMap<>();
    private static final Map<class_3675.class_306, class_304> MAP = new HashMap<>();
    /** Category order of the Key Binds screen; Fabric adds the categories of registered mappings. */
    public static final Map<String, Integer> CATEGORY_SORT_ORDER = new HashMap<>(Map.of(
            "key.categories.movement", 1, "key.categories.misc", 2, "key.categories.multiplayer", 3,
            "key.categories.gameplay", 4, "key.categories.inventory", 5, "key.categories.ui", 6,
            "key.categories.creative", 7));

    private final String name;
    private final class_3675.class_306 defaultKey;
    private final String category;
    private class_3675.class_306 field_1655;
    private boolean isDown;
    private int clickCount;

    public class_304(String name, int keyCode, String category) {
        this(name, class_3675.class_307.field_1668, keyCode, category);
    }

    public class_304(String name, class_3675.class_307 type, int keyCode, String category) {
        this.name = name;
        this.field_1655 = type.method_1447(keyCode);
        this.defaultKey = field_1655;
        this.category = category;
        ALL.put(name, this);
        MAP.put(field_1655, this);
    }

    /** set(key, down): the mapping on that key is held or released. */
    public static void method_1416(class_3675.class_306 key, boolean down) {
        class_304 mapping = MAP.get(key);
        if (mapping != null) {
            mapping.isDown = down;
        }
    }

    /** A press of that key counts one click for the mapping on it. */
    public static void click(class_3675.class_306 key) {
        class_304 mapping = MAP.get(key);
        if (mapping != null) {
            mapping.clickCount++;
        }
    }

    /** resetMapping(): rebuilds the key map; of the mappings on one key the last registered wins. */
    public static void method_1426() {
        MAP.clear();
        for (class_304 mapping : ALL.values()) {
            MAP.put(mapping.field_1655, mapping);
        }
    }

    public static void releaseAll() {
        for (class_304 mapping : ALL.values()) {
            // Only the held state is cleared here. The game's release also sets clickCount to 0,
            // so clicks counted before a screen opens are dropped there.
            mapping.isDown = false;
        }
    }

    /** consumeClick(): true while clicks remain, taking one each time. */
    public boolean method_1436() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return isDown;
    }

    /** getName(): the translation key. */
    public String method_1431() {
        return name;
    }

    /** getCategory() */
    public String method_1423() {
        return category;
    }

    /** getDefaultKey() */
    public class_3675.class_306 method_1429() {
        return defaultKey;
    }

    /** setKey(key); callers rebuild the key map with {@link #method_1426()}. */
    public void method_1422(class_3675.class_306 key) {
        field_1655 = key;
    }

    /** isUnbound() */
    public boolean method_1415() {
        return field_1655 == class_3675.UNKNOWN;
    }

    public boolean isDefault() {
        return field_1655 == defaultKey;
    }

    /** matches(keyCode, scanCode): whether a keyboard key is this mapping's key. */
    public boolean method_1417(int keyCode, int scanCode) {
        // The scanCode is ignored here. When keyCode is unknown, the game matches a scancode-type
        // key by scanCode.
        return field_1655.method_1442() == class_3675.class_307.field_1668 && field_1655.method_1444() == keyCode
                && !method_1415();
    }

    /** getTranslatedKeyMessage(): the key's display name. */
    public class_2561 method_16007() {
        return field_1655.method_27445();
    }

    /** Saved and shown key: the key's name. */
    public String saveString() {
        return field_1655.method_1441();
    }

    /** Same key as another mapping (both bound). */
    public boolean same(class_304 other) {
        return field_1655 == other.field_1655;
    }

    @Override
    public int compareTo(class_304 other) {
        if (category.equals(other.category)) {
            return Language.get(name).compareTo(Language.get(other.name));
        }
        return CATEGORY_SORT_ORDER.get(category).compareTo(CATEGORY_SORT_ORDER.get(other.category));
    }
}
