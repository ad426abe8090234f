/* Stand-in for Minecraft's Options with Forge's additions, not the real class: the key mappings, loaded from and saved to options.txt. */
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;

public class Options {
    private static final String MOVEMENT = "key.categories.movement";
    private static final String GAMEPLAY = "key.categories.gameplay";
    private static final String INVENTORY = "key.categories.inventory";
    private static final String CREATIVE = "key.categories.creative";
    private static final String MULTIPLAYER = "key.categories.multiplayer";
    private static final String MISC = "key.categories.misc";

    public final KeyMapping keyUp = new KeyMapping("key.forward", 87, MOVEMENT);
    public final KeyMapping keyLeft = new KeyMapping("key.left", 65, MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", 83, MOVEMENT);
    public final KeyMapping keyRight = new KeyMapping("key.right", 68, MOVEMENT);
    public final KeyMapping keyJump = new KeyMapping("key.jump", 32, MOVEMENT);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 340, MOVEMENT);
    public final KeyMapping keySprint = new KeyMapping("key.sprint", 341, MOVEMENT);
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69, INVENTORY);
    public final KeyMapping keySwapOffhand = new KeyMapping("key.swapOffhand", 70, INVENTORY);
    public final KeyMapping keyDrop = new KeyMapping("key.drop", 81, INVENTORY);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, GAMEPLAY);
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, GAMEPLAY);
    public final KeyMapping keyPickItem = new KeyMapping("key.pickItem", InputConstants.Type.MOUSE, 2, GAMEPLAY);
    public final KeyMapping keyChat = new KeyMapping("key.chat", 84, MULTIPLAYER);
    public final KeyMapping keyPlayerList = new KeyMapping("key.playerlist", 258, MULTIPLAYER);
    public final KeyMapping keyCommand = new KeyMapping("key.command", 47, MULTIPLAYER);
    public final KeyMapping keySocialInteractions = new KeyMapping("key.socialInteractions", 80, MULTIPLAYER);
    public final KeyMapping keyScreenshot = new KeyMapping("key.screenshot", 291, MISC);
    public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", 294, MISC);
    public final KeyMapping keySmoothCamera = new KeyMapping("key.smoothCamera", -1, MISC);
    public final KeyMapping keyFullscreen = new KeyMapping("key.fullscreen", 300, MISC);
    public final KeyMapping keySpectatorOutlines = new KeyMapping("key.spectatorOutlines", -1, MISC);
    public final KeyMapping keyAdvancements = new KeyMapping("key.advancements", 76, MISC);
    public final KeyMapping keySaveHotbarActivator = new KeyMapping("key.saveToolbarActivator", 67, CREATIVE);
    public final KeyMapping keyLoadHotbarActivator = new KeyMapping("key.loadToolbarActivator", 88, CREATIVE);
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];
    /** keyMappings */
    public KeyMapping[] f_92059_;

    private final File optionsFile;
    private final Map<String, String> lines = new LinkedHashMap<>();

    public Options(Minecraft minecraft, File gameDirectory) {
        for (int slot = 0; slot < 9; slot++) {
            keyHotbarSlots[slot] = new KeyMapping("key.hotbar." + (slot + 1), 49 + slot, INVENTORY);
        }
        List<KeyMapping> mappings = new ArrayList<>(List.of(keyAttack, keyUse, keyUp, keyLeft, keyDown, keyRight,
                keyJump, keyShift, keySprint, keyDrop, keyInventory, keyChat, keyPlayerList, keyPickItem, keyCommand,
                keySocialInteractions, keyScreenshot, keyTogglePerspective, keySmoothCamera, keyFullscreen,
                keySpectatorOutlines, keySwapOffhand, keySaveHotbarActivator, keyLoadHotbarActivator, keyAdvancements));
        mappings.addAll(List.of(keyHotbarSlots));
        f_92059_ = mappings.toArray(KeyMapping[]::new);
        // Forge: movement and world actions only count in game; the rest (inventory, hotbar, ...) everywhere.
        for (KeyMapping inGame : List.of(keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keySprint, keyAttack,
                keyChat, keyPlayerList, keyCommand, keyTogglePerspective, keySmoothCamera)) {
            inGame.setKeyConflictContext(KeyConflictContext.IN_GAME);
        }
        ModLoader.get().postEvent(new RegisterKeyMappingsEvent(this));
        optionsFile = new File(gameDirectory, "options.txt");
        load();
    }

    /** Reads options.txt: key_<name>:<key>[:<modifier>] lines set the mappings; every line is kept for save. */
    public void load() {
        // Only key_ lines are applied in this stub; Minecraft's Options reads every setting in the
        // file and runs the file through its data fixer first.
        if (!optionsFile.isFile()) {
            return;
        }
        try {
            for (String line : Files.readAllLines(optionsFile.toPath(), StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    lines.put(line.substring(0, colon), line.substring(colon + 1));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        for (KeyMapping mapping : f_92059_) {
            String value = lines.get("key_" + mapping.m_90860_());
            if (value == null) {
                continue;
            }
            try {
                String[] parts = value.split(":");
                KeyModifier modifier = parts.length > 1 ? KeyModifier.valueFromString(parts[1]) : KeyModifier.NONE;
                mapping.setKeyModifierAndCode(modifier, InputConstants.m_84851_(parts[0]));
            } catch (RuntimeException badLine) {
                // a line the game cannot read leaves the mapping as it was
            }
        }
        KeyMapping.m_90854_();
    }

    /** save(): writes options.txt: the lines read, with each mapping's key (and Forge's modifier suffix) brought up to date. */
    public void m_92169_() {
        // Minecraft's Options writes its current data version at the top of every save; this stub
        // keeps any version line it read, in its old place, and adds this fixed one only when the
        // file had none.
        lines.putIfAbsent("version", "3465");
        for (KeyMapping mapping : f_92059_) {
            String modifier = mapping.getKeyModifier() == KeyModifier.NONE ? "" : ":" + mapping.getKeyModifier();
            lines.put("key_" + mapping.m_90860_(), mapping.saveString() + modifier);
        }
        List<String> out = new ArrayList<>();
        // Lines for settings other than keys go back out exactly as they were read, since this
        // stub models no other option; Minecraft's Options writes each setting from its own field.
        lines.forEach((name, value) -> out.add(name + ":" + value));
        try {
            Files.write(optionsFile.toPath(), out, StandardCharsets.UTF_8);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
