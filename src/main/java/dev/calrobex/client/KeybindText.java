/*
 * Turns keybinding data into display text: action names, owning mod names, key labels and search
 * strings. Action names use the translated text when it resolves and otherwise a title-cased form
 * built from the translation key. It also builds a map of translation keys to owning mods from
 * English language files, both per-mod files from CalroBexClient and en_us files found through the
 * resource manager. That map is cached against the resource manager instance and rebuilt when a
 * different instance is returned.
 */
package dev.calrobex.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dev.calrobex.common.keybind.KeybindEntry;
import dev.calrobex.common.keybind.TranslationOwnerIndex;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3300;
import net.minecraft.class_3675;

public final class KeybindText {
    /**
     * Resource manager the cached owner map was built from; compared by identity.
     */
    private static class_3300 ownerIndexResourceManager;
    private static Map<String, String> translationOwners = Map.of();

    private KeybindText() {
    }

    public static class_2561 action(KeybindEntry entry) {
        class_2561 translated = class_2561.method_43471(entry.translationKey());
        String text = translated.getString();
        // The translation is kept only when its string differs from the raw key and does not
        // itself start with "key."; anything else is humanized.
        if (!text.equals(entry.translationKey()) && !text.startsWith("key.")) {
            return translated;
        }
        return class_2561.method_43470(humanize(entry.translationKey(), entry.modId()));
    }

    public static class_2561 mod(KeybindEntry entry) {
        return mod(entry.modId());
    }

    public static class_2561 mod(String modId) {
        return class_2561.method_43470(loadedModDisplayNames().getOrDefault(modId, modId));
    }

    public static Map<String, String> loadedModDisplayNames() {
        return CalroBexClient.loadedModDisplayNames();
    }

    /**
     * Synchronized so the check and rebuild of the two cache fields happen together. Mod display
     * names are read only during a rebuild.
     */
    public static synchronized Map<String, String> loadedTranslationOwners() {
        class_3300 resources = class_310.method_1551().method_1478();
        if (ownerIndexResourceManager != resources) {
            ownerIndexResourceManager = resources;
            translationOwners = readTranslationOwners(resources, loadedModDisplayNames());
        }
        return translationOwners;
    }

    private static Map<String, String> readTranslationOwners(class_3300 resources, Map<String, String> loadedMods) {
        Map<String, Set<String>> keysByNamespace = new HashMap<>();
        addModOwnedLanguageFiles(keysByNamespace);
        // Only paths exactly "lang/en_us.json" or "lang/en_us.lang" are read; other languages
        // never contribute keys.
        resources.method_14488("lang", location -> location.method_12832().equals("lang/en_us.json")
                || location.method_12832().equals("lang/en_us.lang")).forEach((location, resource) -> {
            // The namespace's set is created before reading, so a namespace whose file fails to
            // read still appears with an empty set. Sets from mod files and namespaces share one
            // map, so a mod id equal to a namespace merges both.
            Set<String> keys = keysByNamespace.computeIfAbsent(location.method_12836(), ignored -> new HashSet<>());
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(resource.method_14482(), StandardCharsets.UTF_8))) {
                keys.addAll(parseLanguageKeys(reader, location.method_12832().endsWith(".json")));
            } catch (Exception ignored) {
            }
        });
        return TranslationOwnerIndex.build(keysByNamespace, loadedMods);
    }

    private static void addModOwnedLanguageFiles(Map<String, Set<String>> keysByOwner) {
        CalroBexClient.modEnglishLanguageFiles().forEach((modId, files) -> {
            for (Path languageFile : files) {
                try {
                    // Missing paths and directories are skipped; any read or parse error skips
                    // that file alone.
                    if (!Files.isRegularFile(languageFile)) {
                        continue;
                    }
                    try (BufferedReader reader = Files.newBufferedReader(languageFile, StandardCharsets.UTF_8)) {
                        keysByOwner.computeIfAbsent(modId, ignored -> new HashSet<>())
                                .addAll(parseLanguageKeys(reader, languageFile.getFileName().toString().endsWith(".json")));
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    private static Set<String> parseLanguageKeys(BufferedReader reader, boolean json) throws Exception {
        Set<String> keys = new HashSet<>();
        // JSON files contribute only top-level keys whose values are strings; a non-object root
        // yields no keys.
        if (json) {
            JsonElement root = JsonParser.parseReader(reader);
            if (root.isJsonObject()) {
                root.getAsJsonObject().entrySet().forEach(entry -> {
                    if (entry.getValue().isJsonPrimitive() && entry.getValue().getAsJsonPrimitive().isString()) {
                        keys.add(entry.getKey());
                    }
                });
            }
        } else {
            // Legacy files: after stripping, blank and "#" lines are dropped and the text before
            // the first '=' becomes the key, so "  key.foo = Bar" gives "key.foo" and a line with
            // no '=' gives nothing.
            reader.lines()
                    .map(String::strip)
                    .filter(line -> !line.isEmpty() && !line.startsWith("#"))
                    .map(line -> line.indexOf('=') < 0 ? "" : line.substring(0, line.indexOf('=')))
                    .map(String::strip)
                    .filter(key -> !key.isEmpty())
                    .forEach(keys::add);
        }
        return keys;
    }

    public static String displayKey(String key) {
        try {
            return class_3675.method_15981(key).method_27445().getString();
        } catch (RuntimeException ignored) {
            // Fallback when lookup throws: "key.keyboard.left.shift" becomes "LEFT SHIFT"; mouse
            // keys are translated as they stand; any other key is returned unchanged.
            if (key.startsWith("key.keyboard.")) {
                return key.substring("key.keyboard.".length()).replace('.', ' ').replace('_', ' ').toUpperCase(Locale.ROOT);
            }
            if (key.startsWith("key.mouse.")) {
                return class_2561.method_43471("key.mouse." + key.substring("key.mouse.".length())).getString();
            }
            return key;
        }
    }

    public static String keySearchTerms(String key) {
        String normalized = key.toLowerCase(Locale.ROOT);
        String display = displayKey(key).toLowerCase(Locale.ROOT);
        // Aliases let common words match. Example: "key.keyboard.space" yields the key, its
        // lowercase display text, then "space spacebar"; keys without aliases end in a trailing
        // space.
        String aliases = switch (normalized) {
            case "key.keyboard.left.shift", "key.keyboard.right.shift" -> "shift left shift right shift";
            case "key.keyboard.left.control", "key.keyboard.right.control" -> "ctrl control left ctrl right ctrl";
            case "key.keyboard.enter", "key.keyboard.return" -> "enter return";
            case "key.keyboard.space" -> "space spacebar";
            case "key.keyboard.backspace" -> "backspace back space";
            default -> "";
        };
        return normalized + " " + display + " " + aliases;
    }

    /**
     * Example with mod "mymod": "key.mymod.gui.openMenu_now" loses "key.", "mymod." and "gui.",
     * giving "openMenu_now", then "open Menu now", then "Open Menu Now". Each prefix is stripped
     * at most once and only in that order.
     */
    private static String humanize(String translationKey, String modId) {
        String value = translationKey;
        if (value.startsWith("key.")) {
            value = value.substring("key.".length());
        }
        if (value.startsWith(modId + ".")) {
            value = value.substring(modId.length() + 1);
        }
        if (value.startsWith("gui.")) {
            value = value.substring("gui.".length());
        }
        value = value.replaceAll("([a-z])([A-Z])", "$1 $2");
        value = value.replace('_', ' ').replace('.', ' ').replace('-', ' ');
        return Arrays.stream(value.split("\\s+"))
                .filter(token -> !token.isBlank())
                .map(token -> token.substring(0, 1).toUpperCase(Locale.ROOT) + token.substring(1))
                .collect(Collectors.joining(" "));
    }
}
