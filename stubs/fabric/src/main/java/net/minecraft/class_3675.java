/* Stand-in for Minecraft's InputConstants (class_3675), not the real class: only what CONTROL Keybind calls. */
package net.minecraft;

import static org.lwjgl.glfw.GLFW.*;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Keys by GLFW code and by name ({@code key.keyboard.k}, {@code key.mouse.left}, {@code key.mouse.4}). */
public final class class_3675 {
    /** The unbound key, {@code key.keyboard.unknown}. */
    public static final class_306 UNKNOWN = class_307.field_1668.method_1447(GLFW_KEY_UNKNOWN);

    private class_3675() {
    }

    /** getKey(keyCode, scanCode): the keyboard key of a GLFW key code. */
    public static class_306 method_15985(int keyCode, int scanCode) {
        // The scan code is ignored here. The real getKey uses it, making a scan-code key, when the
        // key code is GLFW_KEY_UNKNOWN. This stub has no scan-code kind of key.
        return class_307.field_1668.method_1447(keyCode);
    }

    /** getKey(name): the key of a name such as {@code key.keyboard.k} or {@code key.mouse.4}. */
    public static class_306 method_15981(String name) {
        class_306 known = class_307.BY_NAME.get(name);
        if (known != null) {
            return known;
        }
        for (class_307 type : class_307.values()) {
            if (name.startsWith(type.prefix + ".")) {
                try {
                    int number = Integer.parseInt(name.substring(type.prefix.length() + 1));
                    return type.method_1447(type == class_307.field_1672 ? number - 1 : number);
                } catch (NumberFormatException ignored) {
                    break;
                }
            }
        }
        throw new IllegalArgumentException("Unknown key name: " + name);
    }

    /** A key of a kind (Key). One instance per kind and value. */
    public static final class class_306 {
        private final String name;
        private final class_307 type;
        private final int value;

        private class_306(String name, class_307 type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        /** getName() */
        public String method_1441() {
            return name;
        }

        /** getType() */
        public class_307 method_1442() {
            return type;
        }

        /** getValue() */
        public int method_1444() {
            return value;
        }

        /**
         * getDisplayName(): printable keys show their character (the game asks GLFW for the layout's name), other
         * keys their translated name; mouse buttons without a name show "Button N".
         */
        public class_2561 method_27445() {
            if (type == class_307.field_1672) {
                return Language.has(name) ? class_2561.method_43471(name) : class_2561.method_43469("key.mouse", value + 1);
            }
            boolean printable = value > GLFW_KEY_SPACE && value <= GLFW_KEY_GRAVE_ACCENT;
            // The character here is taken from the key code itself, so it never follows the
            // keyboard layout as the real display name does.
            return printable ? class_2561.method_43470(String.valueOf((char) value).toUpperCase(Locale.ROOT))
                    : class_2561.method_43471(name);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** The kinds of keys (Type): keyboard keys by key code, and mouse buttons. */
    public enum class_307 {
        /** KEYSYM */
        field_1668("key.keyboard"),
        /** MOUSE */
        field_1672("key.mouse");

        private final String prefix;
        private final Map<Integer, class_306> keys = new HashMap<>();

        private static final Map<String, class_306> BY_NAME = new HashMap<>();

        static {
            Object[] keyboard = {
                "space", GLFW_KEY_SPACE, "apostrophe", GLFW_KEY_APOSTROPHE, "comma", GLFW_KEY_COMMA,
                "minus", GLFW_KEY_MINUS, "period", GLFW_KEY_PERIOD, "slash", GLFW_KEY_SLASH,
                "semicolon", GLFW_KEY_SEMICOLON, "equal", GLFW_KEY_EQUAL, "left.bracket", GLFW_KEY_LEFT_BRACKET,
                "backslash", GLFW_KEY_BACKSLASH, "right.bracket", GLFW_KEY_RIGHT_BRACKET,
                "grave.accent", GLFW_KEY_GRAVE_ACCENT, "world.1", GLFW_KEY_WORLD_1, "world.2", GLFW_KEY_WORLD_2,
                "escape", GLFW_KEY_ESCAPE, "enter", GLFW_KEY_ENTER, "tab", GLFW_KEY_TAB, "backspace", GLFW_KEY_BACKSPACE,
                "insert", GLFW_KEY_INSERT, "delete", GLFW_KEY_DELETE, "right", GLFW_KEY_RIGHT, "left", GLFW_KEY_LEFT,
                "down", GLFW_KEY_DOWN, "up", GLFW_KEY_UP, "page.up", GLFW_KEY_PAGE_UP, "page.down", GLFW_KEY_PAGE_DOWN,
                "home", GLFW_KEY_HOME, "end", GLFW_KEY_END, "caps.lock", GLFW_KEY_CAPS_LOCK,
                "scroll.lock", GLFW_KEY_SCROLL_LOCK, "num.lock", GLFW_KEY_NUM_LOCK, "print.screen", GLFW_KEY_PRINT_SCREEN,
                "pause", GLFW_KEY_PAUSE, "keypad.decimal", GLFW_KEY_KP_DECIMAL, "keypad.divide", GLFW_KEY_KP_DIVIDE,
                "keypad.multiply", GLFW_KEY_KP_MULTIPLY, "keypad.subtract", GLFW_KEY_KP_SUBTRACT,
                "keypad.add", GLFW_KEY_KP_ADD, "keypad.enter", GLFW_KEY_KP_ENTER, "keypad.equal", GLFW_KEY_KP_EQUAL,
                "left.shift", GLFW_KEY_LEFT_SHIFT, "left.control", GLFW_KEY_LEFT_CONTROL, "left.alt", GLFW_KEY_LEFT_ALT,
                "left.win", GLFW_KEY_LEFT_SUPER, "right.shift", GLFW_KEY_RIGHT_SHIFT,
                "right.control", GLFW_KEY_RIGHT_CONTROL, "right.alt", GLFW_KEY_RIGHT_ALT,
                "right.win", GLFW_KEY_RIGHT_SUPER, "menu", GLFW_KEY_MENU, "unknown", GLFW_KEY_UNKNOWN,
            };
            for (int i = 0; i < keyboard.length; i += 2) {
                name(field_1668, "key.keyboard." + keyboard[i], (Integer) keyboard[i + 1]);
            }
            for (char c = 'a'; c <= 'z'; c++) {
                name(field_1668, "key.keyboard." + c, GLFW_KEY_A + (c - 'a'));
            }
            for (int digit = 0; digit <= 9; digit++) {
                name(field_1668, "key.keyboard." + digit, GLFW_KEY_0 + digit);
                name(field_1668, "key.keyboard.keypad." + digit, GLFW_KEY_KP_0 + digit);
            }
            for (int f = 1; f <= 25; f++) {
                name(field_1668, "key.keyboard.f" + f, GLFW_KEY_F1 + f - 1);
            }
            name(field_1672, "key.mouse.left", GLFW_MOUSE_BUTTON_LEFT);
            name(field_1672, "key.mouse.right", GLFW_MOUSE_BUTTON_RIGHT);
            name(field_1672, "key.mouse.middle", GLFW_MOUSE_BUTTON_MIDDLE);
        }

        private static void name(class_307 type, String name, int value) {
            class_306 key = new class_306(name, type, value);
            type.keys.put(value, key);
            BY_NAME.put(name, key);
        }

        class_307(String prefix) {
            this.prefix = prefix;
        }

        /** getOrCreate(value): a key without a name of its own is called {@code <prefix>.<number>}. */
        public class_306 method_1447(int value) {
            return keys.computeIfAbsent(value,
                    v -> new class_306(prefix + "." + (this == field_1672 ? v + 1 : v), this, v));
        }
    }
}
