/*
 * Interface for the client-side operations the rest of the code calls: reading and setting the
 * current class_437, naming keys from key and scan codes, recognizing the help key or help mouse
 * button, and inspecting the keybinds in a class_315 as a KeybindSnapshot. It also applies a list
 * of BindingImport or a single explicit key change, builds a ProfileSnapshot from entries, and
 * reports loaded mods' display names and English language files in String-keyed maps.
 */
package dev.calrobex.client;

import dev.calrobex.common.importing.ImportApplyResult;
import dev.calrobex.common.keybind.KeybindEntry;
import dev.calrobex.common.keybind.KeybindSnapshot;
import dev.calrobex.common.memory.BindingImport;
import dev.calrobex.common.memory.ProfileSnapshot;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_437;

public interface ClientPlatform {
    class_437 currentScreen();

    void setScreen(class_437 screen);

    <T> T withAnalysisScreen(class_437 screen, Supplier<T> action);

    String keyName(int key, int scanCode);

    class_304 helpMapping();

    class_2561 helpKeyMessage();

    boolean isControlsScreen(class_437 screen);

    void showToast(ClientToast type, class_2561 title, class_2561 message);

    boolean matchesHelpKey(int key, int scanCode, int action, int modifiers);

    boolean matchesHelpMouseButton(int button, int action, int modifiers);

    boolean isInternalKeybind(String name);

    KeybindSnapshot inspect(class_315 options);

    int indexedMappingCount(class_315 options);

    boolean isActive(KeybindEntry entry, class_315 options, class_310 minecraft);

    boolean isStronglyEligible(KeybindEntry entry, class_310 minecraft);

    ImportApplyResult applyImports(class_315 options, List<BindingImport> imports);

    boolean applyExplicit(class_315 options, KeybindEntry entry, String newKeyName);

    ProfileSnapshot createProfile(class_310 minecraft, List<KeybindEntry> entries);

    Map<String, String> loadedModDisplayNames();

    Map<String, List<Path>> modEnglishLanguageFiles();
}
