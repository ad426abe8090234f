/*
 * Turns the options' mapping array into KeybindEntry lists and snapshots, and decides whether an
 * entry's context is active right now. A cached index, made of the array reference and a map from
 * method_1431 strings to mappings, is rebuilt only when options hands back a different array
 * instance. Because of that, inspect, indexedMappingCount and isActive can be called repeatedly
 * without re-walking the array. Mod ids and contexts are derived from translation key and category
 * strings, falling back to "unknown" and UNIVERSAL.
 */
package dev.calrobex.fabric;

import dev.calrobex.client.CalroBexClient;
import dev.calrobex.common.context.InputContext;
import dev.calrobex.common.keybind.ConflictClassifier;
import dev.calrobex.common.keybind.KeybindEntry;
import dev.calrobex.common.keybind.KeybindSnapshot;
import dev.calrobex.common.memory.StoredBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;

public final class FabricKeybindInspector {
    /**
     * The array last indexed, compared by reference rather than by contents.
     */
    private class_304[] indexedMappings = new class_304[0];
    /**
     * When two mappings share a method_1431 string, the later one in the array wins.
     */
    private Map<String, class_304> mappingsByName = Map.of();

    public KeybindSnapshot inspect(class_315 options) {
        List<KeybindEntry> entries = inspectEntries(options);
        return new KeybindSnapshot(entries, ConflictClassifier.classify(entries));
    }

    public List<KeybindEntry> inspectEntries(class_315 options) {
        ensureMappingIndex(options);
        List<KeybindEntry> entries = new ArrayList<>(indexedMappings.length);
        for (class_304 mapping : indexedMappings) {
            // Mappings reported as internal are left out, so the list can be shorter than
            // indexedMappingCount.
            if (CalroBexClient.isInternalKeybind(mapping.method_1431())) continue;
            entries.add(
                    new KeybindEntry(
                            FabricKeyMappingAccess.key(mapping).method_1441(),
                            mapping.method_1429().method_1441(),
                            mapping.method_1431(),
                            FabricVersionSupport.categoryId(mapping),
                            inferModId(
                                    mapping.method_1431(), FabricVersionSupport.categoryId(mapping)),
                            contextOf(mapping),
                            mapping.method_1431()));
        }
        return entries;
    }

    /**
     * Counts every indexed mapping, including internal ones that inspectEntries skips.
     */
    public int indexedMappingCount(class_315 options) {
        ensureMappingIndex(options);
        return indexedMappings.length;
    }

    List<StoredBinding> inspectStoredBindings(class_315 options) {
        return inspectEntries(options).stream()
                .map(
                        entry ->
                                new StoredBinding(
                                        entry.modId(),
                                        entry.translationKey(),
                                        entry.category(),
                                        entry.key(),
                                        entry.context()))
                .toList();
    }

    public boolean isActive(KeybindEntry entry, class_315 options, class_310 client) {
        ensureMappingIndex(options);
        // An entry whose reference is missing from the current index counts as active.
        if (!mappingsByName.containsKey(entry.nativeReference())) return true;
        // WORLD is active only with no screen open, SCREEN only with one open, TEXT_INPUT never
        // and UNIVERSAL always.
        return switch (entry.context()) {
            case WORLD -> CalroBexClient.currentScreen() == null;
            case SCREEN -> CalroBexClient.currentScreen() != null;
            case TEXT_INPUT -> false;
            case UNIVERSAL -> true;
        };
    }

    private void ensureMappingIndex(class_315 options) {
        // Reference check: a rebuild happens only when options returns a different array object.
        if (indexedMappings == options.field_1839) return;
        Map<String, class_304> index = new HashMap<>(options.field_1839.length);
        for (class_304 mapping : options.field_1839) index.put(mapping.method_1431(), mapping);
        indexedMappings = options.field_1839;
        mappingsByName = Map.copyOf(index);
    }

    private static InputContext contextOf(class_304 keyMapping) {
        return contextOf(FabricVersionSupport.categoryId(keyMapping));
    }

    private static InputContext contextOf(String category) {
        // Takes the text after the last ':' or '.': for example "key.categories.movement" gives
        // "movement", which maps to WORLD. A category with neither character is used whole, since
        // max(-1, -1) + 1 is 0.
        String path =
                category == null
                        ? ""
                        : category.substring(
                                Math.max(category.lastIndexOf(':'), category.lastIndexOf('.')) + 1);
        return switch (path) {
            case "ui" -> InputContext.SCREEN;
            case "movement", "gameplay", "inventory", "multiplayer", "misc" -> InputContext.WORLD;
            // Null categories become "" and, like any unlisted path, land here.
            default -> InputContext.UNIVERSAL;
        };
    }

    public static String inferModId(String translationKey, String category) {
        String actionModId = namespaceFrom(translationKey, "key.");
        // For example, "key.examplemod.jump" gives "examplemod", while "key.jump" has no second
        // dot and yields "unknown". In that case the category is tried, so
        // "key.categories.examplemod.misc" gives "examplemod".
        return "unknown".equals(actionModId) ? namespaceFrom(category, "key.categories.") : actionModId;
    }

    private static String namespaceFrom(String value, String prefix) {
        if (value == null || !value.startsWith(prefix)) return "unknown";
        String remainder = value.substring(prefix.length());
        int separator = remainder.indexOf('.');
        // Requiring separator > 0 also turns a remainder that starts with '.' into "unknown";
        // names are lowercased with Locale.ROOT.
        return separator > 0 ? remainder.substring(0, separator).toLowerCase(Locale.ROOT) : "unknown";
    }
}
