/* Stand-in for Minecraft's InputConstants, not the real class: only what CONTROL Keybind and the game stand-in call. */
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

/** Keys by GLFW code and by name ("key.keyboard.k", "key.mouse.left"), with the names players see. */
public final class InputConstants {
    public static final int KEY_LCONTROL = 341;
    public static final int KEY_RCONTROL = 345;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_RSHIFT = 344;
    public static final int KEY_LALT = 342;
    public static final int KEY_RALT = 346;

    private static final Map<Integer, String> KEYBOARD_NAMES = new HashMap<>();

    static {
        for (char c = 'a'; c <= 'z'; c++) {
            KEYBOARD_NAMES.put((int) Character.toUpperCase(c), String.valueOf(c));
        }
        for (int digit = 0; digit <= 9; digit++) {
            KEYBOARD_NAMES.put(48 + digit, String.valueOf(digit));
            KEYBOARD_NAMES.put(320 + digit, "keypad." + digit);
        }
        for (int f = 1; f <= 25; f++) {
            KEYBOARD_NAMES.put(289 + f, "f" + f);
        }
        Object[] named = {
            -1, "unknown", 32, "space", 39, "apostrophe", 44, "comma", 45, "minus", 46, "period", 47, "slash",
            59, "semicolon", 61, "equal", 91, "left.bracket", 92, "backslash", 93, "right.bracket",
            96, "grave.accent", 161, "world.1", 162, "world.2", 256, "escape", 257, "enter", 258, "tab",
            259, "backspace", 260, "insert", 261, "delete", 262, "right", 263, "left", 264, "down", 265, "up",
            266, "page.up", 267, "page.down", 268, "home", 269, "end", 280, "caps.lock", 281, "scroll.lock",
            282, "num.lock", 283, "print.screen", 284, "pause", 330, "keypad.decimal", 331, "keypad.divide",
            332, "keypad.multiply", 333, "keypad.subtract", 334, "keypad.add", 335, "keypad.enter",
            336, "keypad.equal", 340, "left.shift", 341, "left.control", 342, "left.alt", 343, "left.win",
            344, "right.shift", 345, "right.control", 346, "right.alt", 347, "right.win", 348, "menu"};
        for (int i = 0; i < named.length; i += 2) {
            KEYBOARD_NAMES.put((Integer) named[i], (String) named[i + 1]);
        }
    }

    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    static {
        // Every named key exists from the start, so getKey(name) finds it.
        KEYBOARD_NAMES.keySet().forEach(Type.KEYSYM::getOrCreate);
        for (int button = 0; button < 3; button++) {
            Type.MOUSE.getOrCreate(button);
        }
    }

    private InputConstants() {
    }

    /** getKey(keyCode, scanCode): the key for a GLFW key code, or for the scan code when the key code is unknown (-1). */
    public static Key m_84827_(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    /** getKey(name): the key with the given name; names not made yet are parsed from their type's prefix and number. */
    public static Key m_84851_(String name) {
        Key known = Key.NAME_MAP.get(name);
        if (known != null) {
            return known;
        }
        for (Type type : Type.values()) {
            if (name.startsWith(type.defaultPrefix)) {
                int value = Integer.parseInt(name.substring(type.defaultPrefix.length() + 1));
                return type.getOrCreate(type == Type.MOUSE ? value - 1 : value);
            }
        }
        throw new IllegalArgumentException("Unknown key name: " + name);
    }

    /** Whether the key is held in the given window. */
    public static boolean isKeyDown(long window, int key) {
        Window current = Minecraft.m_91087_() == null ? null : Minecraft.m_91087_().getWindow();
        return current != null && current.getWindow() == window && current.isKeyHeld(key);
    }

    /** The GLFW key code of a keyboard key name without its prefix ("k", "left.shift"), or -1. */
    public static int keyCodeOf(String shortName) {
        return KEYBOARD_NAMES.entrySet().stream()
                .filter(entry -> entry.getValue().equals(shortName.toLowerCase(Locale.ROOT)))
                .mapToInt(Map.Entry::getKey)
                .findFirst()
                .orElse(-1);
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String defaultPrefix;
        private final Map<Integer, Key> map = new HashMap<>();

        Type(String defaultPrefix) {
            this.defaultPrefix = defaultPrefix;
        }

        public Key getOrCreate(int value) {
            Key key = map.get(value);
            if (key == null) {
                key = new Key(nameOf(value), this, value);
                map.put(value, key);
            }
            return key;
        }

        private String nameOf(int code) {
            return switch (this) {
                case KEYSYM -> defaultPrefix + "." + KEYBOARD_NAMES.getOrDefault(code, String.valueOf(code));
                case SCANCODE -> defaultPrefix + "." + code;
                case MOUSE -> defaultPrefix + "." + switch (code) {
                    case 0 -> "left";
                    case 1 -> "right";
                    case 2 -> "middle";
                    default -> String.valueOf(code + 1);
                };
            };
        }

        private Component displayName(Key key) {
            return switch (this) {
                case KEYSYM -> {
                    // GLFW names printable keys by their character; the rest come from the language file.
                    boolean printable = (key.value >= 'A' && key.value <= 'Z') || (key.value >= '0' && key.value <= '9')
                            || "',-./;=[\\]`".indexOf(key.value) >= 0;
                    yield printable ? Component.literal(printableChar(key.value)) : Component.translatable(key.name);
                }
                // Scan codes always show their translation key here, while the real class first
                // tries GLFW's name for the scan code.
                case SCANCODE -> Component.translatable(key.name);
                case MOUSE -> Language.getInstance().has(key.name)
                        ? Component.translatable(key.name)
                        : Component.translatable("key.mouse", key.value + 1);
            };
        }

        private static String printableChar(int code) {
            return String.valueOf((char) code).toUpperCase(Locale.ROOT);
        }
    }

    public static final class Key {
        private static final Map<String, Key> NAME_MAP = new HashMap<>();

        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
            NAME_MAP.put(name, this);
        }

        /** getName() */
        public String m_84874_() {
            return name;
        }

        /** getType() */
        public Type m_84868_() {
            return type;
        }

        /** getValue() */
        public int m_84873_() {
            return value;
        }

        public Component getDisplayName() {
            return type.displayName(this);
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Key key && key.type == type && key.value == value;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, value);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
