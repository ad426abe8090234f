/*
 * Stand-in for Minecraft's Options (class_315), not the real class: only the key mappings and options.txt, with the
 * vanilla 1.20.1 mappings; members the mod does not call carry plain names.
 */
package net.minecraft;

import static org.lwjgl.glfw.GLFW.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.logging.LogUtils;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;

import org.slf4j.Logger;

/** The game's options; {@code options.txt} in the game directory holds {@code key_<name>:<key>} lines. */
public class class_315 {
    /**
     * Holds the vanilla key mappings, adds the ones registered through Fabric, and reads and
     * writes their key_ lines in options.txt, rebuilding the key map after each load. The game's
     * Options also keeps every other setting (video, sound, chat and more) and writes a version
     * line on save. This stub sets only the keys and writes every other line back as it was read.
     */
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String MOVEMENT = "key.categories.movement";
    private static final String MISC = "key.categories.misc";
    private static final String MULTIPLAYER = "key.categories.multiplayer";
    private static final String GAMEPLAY = "key.categories.gameplay";
    private static final String INVENTORY = "key.categories.inventory";
    private static final String CREATIVE = "key.categories.creative";

    public final class_304 keyAttack = new class_304("key.attack", class_3675.class_307.field_1672, GLFW_MOUSE_BUTTON_LEFT, GAMEPLAY);
    public final class_304 keyUse = new class_304("key.use", class_3675.class_307.field_1672, GLFW_MOUSE_BUTTON_RIGHT, GAMEPLAY);
    public final class_304 keyUp = new class_304("key.forward", GLFW_KEY_W, MOVEMENT);
    public final class_304 keyLeft = new class_304("key.left", GLFW_KEY_A, MOVEMENT);
    public final class_304 keyDown = new class_304("key.back", GLFW_KEY_S, MOVEMENT);
    public final class_304 keyRight = new class_304("key.right", GLFW_KEY_D, MOVEMENT);
    public final class_304 keyJump = new class_304("key.jump", GLFW_KEY_SPACE, MOVEMENT);
    public final class_304 keyShift = new class_304("key.sneak", GLFW_KEY_LEFT_SHIFT, MOVEMENT);
    public final class_304 keySprint = new class_304("key.sprint", GLFW_KEY_LEFT_CONTROL, MOVEMENT);
    public final class_304 keyDrop = new class_304("key.drop", GLFW_KEY_Q, GAMEPLAY);
    public final class_304 keyInventory = new class_304("key.inventory", GLFW_KEY_E, INVENTORY);
    public final class_304 keyChat = new class_304("key.chat", GLFW_KEY_T, MULTIPLAYER);
    public final class_304 keyPlayerList = new class_304("key.playerlist", GLFW_KEY_TAB, MULTIPLAYER);
    public final class_304 keyPickItem = new class_304("key.pickItem", class_3675.class_307.field_1672, GLFW_MOUSE_BUTTON_MIDDLE, GAMEPLAY);
    public final class_304 keyCommand = new class_304("key.command", GLFW_KEY_SLASH, MULTIPLAYER);
    public final class_304 keySocialInteractions = new class_304("key.socialInteractions", GLFW_KEY_P, MULTIPLAYER);
    public final class_304 keyScreenshot = new class_304("key.screenshot", GLFW_KEY_F2, MISC);
    public final class_304 keyTogglePerspective = new class_304("key.togglePerspective", GLFW_KEY_F5, MISC);
    public final class_304 keySmoothCamera = new class_304("key.smoothCamera", GLFW_KEY_UNKNOWN, MISC);
    public final class_304 keyFullscreen = new class_304("key.fullscreen", GLFW_KEY_F11, MISC);
    public final class_304 keySpectatorOutlines = new class_304("key.spectatorOutlines", GLFW_KEY_UNKNOWN, MISC);
    public final class_304 keySwapOffhand = new class_304("key.swapOffhand", GLFW_KEY_F, INVENTORY);
    public final class_304 keySaveHotbarActivator = new class_304("key.saveToolbarActivator", GLFW_KEY_C, CREATIVE);
    public final class_304 keyLoadHotbarActivator = new class_304("key.loadToolbarActivator", GLFW_KEY_X, CREATIVE);
    public final class_304 keyAdvancements = new class_304("key.advancements", GLFW_KEY_L, MISC);
    public final class_304[] keyHotbarSlots = new class_304[9];

    /** keyMappings: every mapping, vanilla first, then those registered through Fabric. */
    public class_304[] field_1839;

    private final File optionsFile;
    /** Every line of options.txt by option name, unknown ones included, in file order. */
    private final Map<String, String> lines = new LinkedHashMap<>();

    public class_315(class_310 minecraft, File gameDirectory) {
        for (int slot = 0; slot < 9; slot++) {
            keyHotbarSlots[slot] = new class_304("key.hotbar." + (slot + 1), GLFW_KEY_1 + slot, INVENTORY);
        }
        List<class_304> mappings = new ArrayList<>(List.of(keyAttack, keyUse, keyUp, keyLeft, keyDown, keyRight,
                keyJump, keyShift, keySprint, keyDrop, keyInventory, keyChat, keyPlayerList, keyPickItem, keyCommand,
                keySocialInteractions, keyScreenshot, keyTogglePerspective, keySmoothCamera, keyFullscreen,
                keySpectatorOutlines, keySwapOffhand, keySaveHotbarActivator, keyLoadHotbarActivator, keyAdvancements));
        mappings.addAll(List.of(keyHotbarSlots));
        field_1839 = mappings.toArray(class_304[]::new);
        optionsFile = new File(gameDirectory, "options.txt");
        load();
    }

    /** Reads options.txt and applies each saved key; then rebuilds the key map. */
    public void load() {
        // Fabric API's hook into this method: the mappings registered through KeyBindingHelper join the list.
        field_1839 = KeyBindingHelper.process(field_1839);
        lines.clear();
        if (optionsFile.isFile()) {
            try {
                for (String line : Files.readAllLines(optionsFile.toPath(), StandardCharsets.UTF_8)) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        lines.put(line.substring(0, colon), line.substring(colon + 1));
                    }
                }
            } catch (IOException exception) {
                LOGGER.error("Failed to load options", exception);
            }
        }
        for (class_304 mapping : field_1839) {
            String saved = lines.get("key_" + mapping.method_1431());
            if (saved != null) {
                try {
                    mapping.method_1422(class_3675.method_15981(saved));
                } catch (IllegalArgumentException ignored) {
                    // A bad saved key leaves the mapping's default in place, as the game skips bad options.
                }
            }
        }
        class_304.method_1426();
    }

    /** save(): writes options.txt, keeping lines this stand-in does not know. */
    public void method_1640() {
        for (class_304 mapping : field_1839) {
            lines.put("key_" + mapping.method_1431(), mapping.saveString());
        }
        StringBuilder text = new StringBuilder();
        lines.forEach((name, value) -> text.append(name).append(':').append(value).append('\n'));
        try {
            Files.writeString(optionsFile.toPath(), text, StandardCharsets.UTF_8);
        } catch (IOException exception) {
            LOGGER.error("Failed to save options", exception);
        }
    }

    /** setKey(mapping, key): rebinds and saves, as the Key Binds screen does. */
    public void setKey(class_304 mapping, class_3675.class_306 key) {
        mapping.method_1422(key);
        method_1640();
    }
}
