/*
 * Stand-in, not the real thing: the Fabric game the console drives (Knot's start of Minecraft with Fabric Loader),
 * reduced to what CONTROL Keybind needs.
 */
package stubs.fabric;

import static org.lwjgl.glfw.GLFW.*;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.ChatScreen;
import net.minecraft.InventoryScreen;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3675;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_4280;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_6599;
import net.minecraft.class_7529;

import stubs.launch.Game;

/** Minecraft 1.20.1 with Fabric Loader and Fabric API, driven by typed commands. */
public final class FabricGame implements Game {
    private class_310 client;

    @Override
    public void start(Path gameDirectory) {
        ClassLoader classLoader = getClass().getClassLoader();
        FabricLoaderImpl loader = FabricLoaderImpl.INSTANCE;
        List<Path> packRoots = new ArrayList<>();
        try {
            Files.createDirectories(gameDirectory);
            loader.load(classLoader);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        for (ModContainer mod : loader.getAllMods()) {
            packRoots.addAll(mod.getRootPaths());
        }
        client = new class_310(gameDirectory.toFile(), () -> loader.invokeClientEntrypoints(classLoader), packRoots);
    }

    @Override
    public void tick() {
        client.tick();
        // Fabric API's hook at the end of the client's tick.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    @Override
    public void screen(String name) {
        switch (name) {
            case "title" -> client.disconnect();
            case "world" -> client.joinWorld();
            case "none" -> client.method_1507(null);
            case "controls" -> client.method_1507(new class_6599(client.field_1687 == null ? new class_442() : null, client.field_1690));
            case "chat" -> client.method_1507(new ChatScreen(""));
            case "inventory" -> client.method_1507(new InventoryScreen(player()));
            default -> throw new IllegalArgumentException("unknown screen: " + name);
        }
    }

    private class_310.Player player() {
        if (client.field_1724 == null) {
            throw new IllegalStateException("not in a world");
        }
        return client.field_1724;
    }

    /** Presses the modifier keys, then presses and releases the key, then releases the modifiers (last first). */
    @Override
    public void key(String key, boolean ctrl, boolean shift, boolean alt) {
        int code = class_3675.method_15981("key.keyboard." + key).method_1444();
        withModifiers(ctrl, shift, alt, mods -> {
            client.keyboardHandler.method_1466(client.window, code, 0, GLFW_PRESS, mods);
            client.keyboardHandler.method_1466(client.window, code, 0, GLFW_RELEASE, mods);
        });
    }

    /** Presses and releases a mouse button with the pointer resting in the top-left corner. */
    @Override
    public void mouse(int button, boolean ctrl, boolean shift, boolean alt) {
        client.mouseHandler.setPosition(0, 0);
        withModifiers(ctrl, shift, alt, mods -> {
            client.mouseHandler.method_1601(client.window, button, GLFW_PRESS, mods);
            client.mouseHandler.method_1601(client.window, button, GLFW_RELEASE, mods);
        });
    }

    /** Holds the modifier keys down (pressed through the keyboard handler) while the action runs with their bits. */
    private void withModifiers(boolean ctrl, boolean shift, boolean alt, IntConsumer action) {
        int[][] modifiers = {{GLFW_KEY_LEFT_CONTROL, GLFW_MOD_CONTROL}, {GLFW_KEY_LEFT_SHIFT, GLFW_MOD_SHIFT},
            {GLFW_KEY_LEFT_ALT, GLFW_MOD_ALT}};
        boolean[] held = {ctrl, shift, alt};
        int mods = 0;
        for (int i = 0; i < 3; i++) {
            if (held[i]) {
                client.keyboardHandler.method_1466(client.window, modifiers[i][0], 0, GLFW_PRESS, mods);
                mods |= modifiers[i][1];
            }
        }
        action.accept(mods);
        for (int i = 2; i >= 0; i--) {
            if (held[i]) {
                client.keyboardHandler.method_1466(client.window, modifiers[i][0], 0, GLFW_RELEASE, mods);
                mods &= ~modifiers[i][1];
            }
        }
    }

    /**
     * Points at what shows the text and left-clicks it: an active button showing exactly that text, else a list row,
     * else a button containing it, else a row containing it (first in the screen's order each time).
     */
    @Override
    public boolean click(String text) {
        class_437 screen = client.field_1755;
        if (screen == null) {
            return false;
        }
        List<class_364> children = List.copyOf(screen.method_25396());
        for (boolean exact : new boolean[] {true, false}) {
            for (class_364 child : children) {
                if (child instanceof class_4185 button && button.field_22763 && button.visible
                        && matches(button.method_25369().getString(), text, exact)) {
                    return click(button.getX() + button.getWidth() / 2.0, button.getY() + button.getHeight() / 2.0);
                }
            }
            for (class_364 child : children) {
                if (child instanceof class_4280<?> list) {
                    for (int index = 0; index < list.children().size(); index++) {
                        if (matches(rowText(list, index), text, exact)) {
                            return clickRow(list, index);
                        }
                    }
                }
            }
        }
        return false;
    }

    private static boolean matches(String shown, String text, boolean exact) {
        return exact ? shown.equals(text) : shown.contains(text);
    }

    private <E extends class_4280.class_4281<E>> boolean clickRow(class_4280<E> list, int index) {
        list.ensureVisible(list.children().get(index));
        return click(list.getRowLeft() + list.getRowWidth() / 2.0, list.getRowTop(index) + 2.0);
    }

    /** Moves the pointer there, presses and releases the left button, and lets the pointer rest in the corner again. */
    private boolean click(double x, double y) {
        client.mouseHandler.setPosition(x, y);
        client.mouseHandler.method_1601(client.window, GLFW_MOUSE_BUTTON_LEFT, GLFW_PRESS, 0);
        client.mouseHandler.method_1601(client.window, GLFW_MOUSE_BUTTON_LEFT, GLFW_RELEASE, 0);
        client.mouseHandler.setPosition(0, 0);
        return true;
    }

    @Override
    public void type(String text) {
        text.codePoints().forEach(codePoint -> client.keyboardHandler.charTyped(client.window, codePoint, 0));
    }

    @Override
    public void give(String item) {
        player().inventory.add(item);
    }

    @Override
    public List<String> show() {
        List<String> lines = new ArrayList<>();
        class_437 screen = client.field_1755;
        if (screen == null) {
            lines.add("screen none" + (client.field_1687 != null ? " (world)" : ""));
        } else {
            lines.add("screen " + screen.getClass().getSimpleName() + ": " + screen.getTitle().getString());
            class_332 graphics = new class_332();
            screen.method_25394(graphics, 0, 0, 0.0F);
            graphics.strings().forEach(text -> lines.add("  text " + text));
            for (class_364 child : screen.method_25396()) {
                describe(child, lines);
            }
        }
        client.method_1566().takeShown().forEach(toast -> lines.add("toast " + toast));
        return lines;
    }

    private static void describe(class_364 child, List<String> lines) {
        if (child instanceof class_4185 button && button.visible) {
            lines.add("  button [" + button.method_25369().getString() + "]" + (button.field_22763 ? "" : " inactive"));
        } else if (child instanceof class_342 edit && edit.visible) {
            lines.add("  edit [" + edit.getValue() + "]" + (edit.method_25370() ? " focused" : ""));
        } else if (child instanceof class_7529 area && area.visible) {
            lines.add("  edit [" + area.getValue() + "]" + (area.method_25370() ? " focused" : ""));
        } else if (child instanceof class_4280<?> list) {
            for (int index = 0; index < list.children().size(); index++) {
                lines.add("  entry [" + rowText(list, index) + "]");
            }
        }
    }

    /** The strings a list row draws, joined by " | ". */
    private static String rowText(class_4280<?> list, int index) {
        class_332 graphics = new class_332();
        list.renderRow(graphics, index, 0, 0);
        return String.join(" | ", graphics.strings());
    }
}
