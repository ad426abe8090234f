/*
 * Implements ClientPlatform for Fabric, mostly by delegating: keybind reads go to one
 * FabricKeybindInspector kept for the platform's lifetime, and imports and explicit rebinding go
 * to FabricKeybindApplier. Profiles go to FabricProfileFactory, toasts to FabricToastSupport and
 * controls-screen checks to FabricVersionSupport. The only state it owns is the help key mapping,
 * registered through Fabric's KeyBindingHelper in the constructor. Mod names and English language
 * files come from Fabric Loader's mod list.
 */
package dev.calrobex.fabric;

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
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3675;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

public final class FabricClientPlatform implements ClientPlatform {
    private final class_304 helpKey;
    /**
     * Kept in a field and reused so its cached mapping index carries over from one inspection to
     * the next.
     */
    private final FabricKeybindInspector inspector = new FabricKeybindInspector();

    public FabricClientPlatform() {
        // The help key defaults to GLFW's K key; both strings are translation keys, one for the
        // mapping name and one for its category.
        helpKey = KeyBindingHelper.registerKeyBinding(
                new class_304(
                        "key.calrobex.help",
                        class_3675.class_307.field_1668,
                        GLFW.GLFW_KEY_K,
                        "key.categories.calrobex"));
    }

    @Override
    public class_437 currentScreen() {
        return class_310.method_1551().field_1755;
    }

    @Override
    public void setScreen(class_437 screen) {
        class_310 client = class_310.method_1551();
        client.method_1507(screen);
        if (isControlsScreen(screen)) {
            // Lay the controls screen out again at its current size.
            screen.method_25410(client, screen.field_22789, screen.field_22790);
        }
    }

    @Override
    public <T> T withAnalysisScreen(class_437 screen, Supplier<T> operation) {
        class_310 client = class_310.method_1551();
        // The given screen stands in as the client's current screen only while operation runs, so
        // code inside it that reads the current screen sees this one. The finally block puts the
        // previous screen back even if operation throws.
        class_437 previous = client.field_1755;
        client.field_1755 = screen;
        try {
            return operation.get();
        } finally {
            client.field_1755 = previous;
        }
    }

    @Override
    public String keyName(int key, int scanCode) {
        return class_3675.method_15985(key, scanCode).method_1441();
    }

    @Override
    public class_304 helpMapping() {
        return helpKey;
    }

    @Override
    public class_2561 helpKeyMessage() {
        // Builds a label from the Control key's translated name, a '+' and the help mapping's
        // text, which matches the Control requirement checked in matchesHelpKey.
        return class_2561.method_43471("key.keyboard.left.control")
                .method_27693("+")
                .method_10852(helpKey.method_16007());
    }

    @Override
    public boolean isControlsScreen(class_437 screen) {
        return FabricVersionSupport.isControlsScreen(screen);
    }

    @Override
    public void showToast(ClientToast toast, class_2561 title, class_2561 message) {
        FabricToastSupport.show(toast, title, message);
    }

    @Override
    public boolean matchesHelpKey(int key, int scanCode, int action, int modifiers) {
        // All three tests must pass, and the last needs the GLFW Control bit in modifiers, so the
        // key pressed without Control does not match; action is not read.
        return !helpKey.method_1415()
                && helpKey.method_1417(key, scanCode)
                && (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
    }

    @Override
    public boolean matchesHelpMouseButton(int button, int action, int modifiers) {
        // Mirrors matchesHelpKey for mouse input: the help mapping's key must have input type
        // field_1672 and a code equal to button, read through the mixin accessor.
        return !helpKey.method_1415()
                && FabricKeyMappingAccess.key(helpKey).method_1442() == class_3675.class_307.field_1672
                && FabricKeyMappingAccess.key(helpKey).method_1444() == button
                && (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
    }

    @Override
    public boolean isInternalKeybind(String nativeReference) {
        // Only the help mapping's own method_1431 string counts as internal.
        return helpKey.method_1431().equals(nativeReference);
    }

    @Override
    public KeybindSnapshot inspect(class_315 options) {
        return inspector.inspect(options);
    }

    @Override
    public int indexedMappingCount(class_315 options) {
        return inspector.indexedMappingCount(options);
    }

    @Override
    public boolean isActive(KeybindEntry entry, class_315 options, class_310 client) {
        return inspector.isActive(entry, options, client);
    }

    @Override
    public boolean isStronglyEligible(KeybindEntry entry, class_310 client) {
        // The Fabric platform reports no entry as strongly eligible.
        return false;
    }

    @Override
    public ImportApplyResult applyImports(class_315 options, java.util.List<BindingImport> imports) {
        return FabricKeybindApplier.apply(options, imports);
    }

    @Override
    public boolean applyExplicit(class_315 options, KeybindEntry target, String nativeKeyName) {
        return FabricKeybindApplier.applyExplicit(options, target, nativeKeyName);
    }

    @Override
    public ProfileSnapshot createProfile(class_310 client, java.util.List<KeybindEntry> bindings) {
        return FabricProfileFactory.create(client, bindings);
    }

    @Override
    public Map<String, String> loadedModDisplayNames() {
        Map<String, String> names = new HashMap<>();
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            String id = mod.getMetadata().getId();
            String name = mod.getMetadata().getName();
            // A null or blank display name falls back to the mod id; the returned map is an
            // immutable copy.
            names.put(id, name == null || name.isBlank() ? id : name);
        }
        return Map.copyOf(names);
    }

    @Override
    public Map<String, List<Path>> modEnglishLanguageFiles() {
        Map<String, List<Path>> result = new HashMap<>();
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            String modId = mod.getMetadata().getId();
            // Each mod is searched under its own namespace and under minecraft; the set drops the
            // duplicate when the mod id is itself minecraft.
            java.util.Set<String> namespaces = new HashSet<>(List.of(modId, "minecraft"));
            List<Path> files = new ArrayList<>();
            for (String namespace : namespaces) {
                // Both the JSON and .lang file names are tried, so a mod can list up to four paths
                // (two namespaces times two names).
                for (String fileName : List.of("en_us.json", "en_us.lang")) {
                    try {
                        mod.findPath("assets/" + namespace + "/lang/" + fileName).ifPresent(files::add);
                    } catch (Exception ignored) {
                        // Paths that cannot be looked up are skipped.
                    }
                }
            }
            // Mods with no matching files still get an entry, holding an empty list.
            result.put(modId, List.copyOf(files));
        }
        return Map.copyOf(result);
    }
}
