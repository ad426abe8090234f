/*
 * Forge implementation of ClientPlatform that owns the help key mapping and answers screen, toast
 * and key-match queries against the running Minecraft client. Keybind inspection, import
 * application and profile creation are forwarded to ForgeKeybindInspector, ForgeKeybindApplier and
 * ForgeProfileFactory. The single inspector instance keeps its mapping index between calls, so one
 * platform should be reused. Mod metadata is read fresh from the Forge ModList on each call.
 */
package dev.calrobex.forge;

import com.mojang.blaze3d.platform.InputConstants;

import dev.calrobex.client.ClientPlatform;
import dev.calrobex.client.ClientToast;
import dev.calrobex.common.importing.ImportApplyResult;
import dev.calrobex.common.keybind.KeybindEntry;
import dev.calrobex.common.keybind.KeybindSnapshot;
import dev.calrobex.common.memory.BindingImport;
import dev.calrobex.common.memory.ProfileSnapshot;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.controls.KeyBindsScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

import org.lwjgl.glfw.GLFW;

public final class ForgeClientPlatform implements ClientPlatform {
    /**
     * Defaults to Ctrl+K and only conflicts within the in-game context; it is registered through
     * registerKeyMappings, and isInternalKeybind recognises it by its translation key.
     */
    private final KeyMapping helpKey = new KeyMapping(
            "key.calrobex.help",
            KeyConflictContext.IN_GAME,
            KeyModifier.CONTROL,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_K,
            "key.categories.calrobex");
    /**
     * Held per platform so its cached mapping index survives across inspect, indexedMappingCount
     * and isActive calls.
     */
    private final ForgeKeybindInspector inspector = new ForgeKeybindInspector();

    public void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(helpKey);
    }

    @Override
    public Screen currentScreen() { return Minecraft.m_91087_().f_91080_; }

    @Override
    public void setScreen(Screen screen) {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_91152_(screen);
        if (isControlsScreen(screen)) {
            // Only key-binds screens get this extra init call, using the screen's own width and
            // height, after being opened.
            screen.m_6574_(minecraft, screen.f_96543_, screen.f_96544_);
        }
    }

    @Override
    public <T> T withAnalysisScreen(Screen screen, Supplier<T> operation) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Swaps the client's current screen only while operation runs; the finally block restores
        // the previous screen even if operation throws, and the given screen is never opened or
        // initialized.
        Screen previous = minecraft.f_91080_;
        minecraft.f_91080_ = screen;
        try {
            return operation.get();
        } finally {
            minecraft.f_91080_ = previous;
        }
    }

    @Override
    public String keyName(int key, int scanCode) {
        return InputConstants.m_84827_(key, scanCode).m_84874_();
    }

    @Override
    public KeyMapping helpMapping() { return helpKey; }

    @Override
    public Component helpKeyMessage() { return helpKey.m_90863_(); }

    @Override
    public boolean isControlsScreen(Screen screen) { return screen instanceof KeyBindsScreen; }

    @Override
    public void showToast(ClientToast toast, Component title, Component message) {
        // The switch expression has no default, so every ClientToast constant must have a case
        // here or the code will not compile.
        SystemToast.SystemToastIds id = switch (toast) {
            case STARTUP_HELP -> SystemToast.SystemToastIds.TUTORIAL_HINT;
            case WORLD_HELP -> SystemToast.SystemToastIds.PERIODIC_NOTIFICATION;
            case RUNTIME_CONFLICT -> SystemToast.SystemToastIds.UNSECURE_SERVER_WARNING;
            case CONTROLS_IMPORTED -> SystemToast.SystemToastIds.WORLD_BACKUP;
        };
        SystemToast.m_94869_(Minecraft.m_91087_().m_91300_(), id, title, message);
    }

    @Override
    public boolean matchesHelpKey(int key, int scanCode, int action, int modifiers) {
        // A key press counts only if the help mapping passes its first check, matches the key and
        // scan code, and the held modifiers satisfy the mapping's modifier.
        return !helpKey.m_90862_()
                && helpKey.m_90832_(key, scanCode)
                && modifierMatches(helpKey.getKeyModifier(), modifiers);
    }

    @Override
    public boolean matchesHelpMouseButton(int button, int action, int modifiers) {
        // Mouse variant: the bound key must be of MOUSE type with a value equal to the button,
        // under the same modifier rule.
        return !helpKey.m_90862_()
                && helpKey.getKey().m_84868_() == InputConstants.Type.MOUSE
                && helpKey.getKey().m_84873_() == button
                && modifierMatches(helpKey.getKeyModifier(), modifiers);
    }

    /**
     * Tests a single flag bit, so extra held modifiers still match: Ctrl+Shift
     * (GLFW_MOD_CONTROL|GLFW_MOD_SHIFT) satisfies CONTROL. Any other modifier, including none,
     * needs the mask to be exactly 0, so Shift+K does not match a plain K.
     */
    private static boolean modifierMatches(KeyModifier modifier, int modifiers) {
        if (modifier == KeyModifier.CONTROL) return (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        if (modifier == KeyModifier.SHIFT) return (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
        if (modifier == KeyModifier.ALT) return (modifiers & GLFW.GLFW_MOD_ALT) != 0;
        return modifiers == 0;
    }

    @Override
    public boolean isInternalKeybind(String name) { return helpKey.m_90860_().equals(name); }

    @Override
    public KeybindSnapshot inspect(Options options) { return inspector.inspect(options); }

    @Override
    public int indexedMappingCount(Options options) { return inspector.indexedMappingCount(options); }

    @Override
    public boolean isActive(KeybindEntry entry, Options options, Minecraft minecraft) {
        return inspector.isActive(entry, options, minecraft);
    }

    @Override
    public boolean isStronglyEligible(KeybindEntry entry, Minecraft minecraft) {
        return inspector.isStronglyEligible(entry, minecraft);
    }

    @Override
    public ImportApplyResult applyImports(Options options, List<BindingImport> imports) {
        return ForgeKeybindApplier.apply(options, imports);
    }

    @Override
    public boolean applyExplicit(Options options, KeybindEntry target, String keyName) {
        return ForgeKeybindApplier.applyExplicit(options, target, keyName);
    }

    @Override
    public ProfileSnapshot createProfile(Minecraft minecraft, List<KeybindEntry> entries) {
        return ForgeProfileFactory.create(minecraft, entries);
    }

    @Override
    public Map<String, String> loadedModDisplayNames() {
        // toUnmodifiableMap throws IllegalStateException if two mods report the same id.
        return ModList.get().getMods().stream().collect(Collectors.toUnmodifiableMap(IModInfo::getModId, IModInfo::getDisplayName));
    }

    @Override
    public Map<String, List<Path>> modEnglishLanguageFiles() {
        Map<String, List<Path>> result = new HashMap<>();
        for (IModInfo mod : ModList.get().getMods()) {
            // Probes the mod id, its non-blank namespace and the minecraft namespace; the Set
            // drops the namespace when it equals the id.
            Set<String> namespaces = new HashSet<>();
            namespaces.add(mod.getModId());
            if (mod.getNamespace() != null && !mod.getNamespace().isBlank()) namespaces.add(mod.getNamespace());
            namespaces.add("minecraft");
            List<Path> files = new ArrayList<>();
            for (String namespace : namespaces) {
                // Both file names are tried in each namespace, and a lookup that throws is
                // skipped, leaving the mod's other paths intact.
                for (String fileName : List.of("en_us.json", "en_us.lang")) {
                    try {
                        Path path = mod.getOwningFile().getFile().findResource("assets", namespace, "lang", fileName);
                        // Null paths are dropped, so a mod without English files maps to an empty
                        // list rather than being absent.
                        if (path != null) files.add(path);
                    } catch (Exception ignored) {
                    }
                }
            }
            result.put(mod.getModId(), List.copyOf(files));
        }
        return Map.copyOf(result);
    }
}
