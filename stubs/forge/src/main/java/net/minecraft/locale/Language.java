/* Stand-in for Minecraft's Language, not the real class: the translations loaded from the resource packs. */
package net.minecraft.locale;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.server.packs.resources.ResourceManager;

public class Language {
    /**
     * Starts with no translations, so keys come back unchanged; Minecraft starts from its bundled
     * English file.
     */
    private static Language instance = new Language(Map.of());

    private final Map<String, String> translations;

    private Language(Map<String, String> translations) {
        this.translations = Map.copyOf(translations);
    }

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    /** Reads lang/en_us.json of every namespace, in pack order (later packs win). */
    public static Language loadFrom(ResourceManager resources) {
        Map<String, String> translations = new HashMap<>();
        resources.listResourceStacks("lang", location -> location.getPath().equals("lang/en_us.json"))
                .forEach((location, stack) -> stack.forEach(resource -> {
                    // A file that fails to read is skipped without a log line; Minecraft's client
                    // logs a warning.
                    try (Reader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                            translations.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    } catch (Exception unreadable) {
                        // a broken language file is skipped, as the game does
                    }
                }));
        return new Language(translations);
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return translations.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return translations.containsKey(key);
    }
}
