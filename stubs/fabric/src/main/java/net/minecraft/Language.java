/*
 * Stand-in for Minecraft's loaded language (its intermediary name is not used by CONTROL Keybind, so it carries a
 * plain name), not the real class: English only.
 */
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The en_us translations of every namespace the resource manager offers; later packs override earlier ones. */
public final class Language {
    private static Map<String, String> translations = Map.of();

    private Language() {
    }

    /** Loads {@code assets/<namespace>/lang/en_us.json} from every pack, in pack order. */
    static void load(class_3300 resources) {
        Map<String, String> loaded = new HashMap<>();
        for (class_3300.Found found : resources.list("lang", location -> location.method_12832().equals("lang/en_us.json"))) {
            try (Reader reader = new InputStreamReader(found.resource().method_14482(), StandardCharsets.UTF_8)) {
                for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                    loaded.put(entry.getKey(), entry.getValue().getAsString());
                }
            } catch (IOException | RuntimeException exception) {
                // An unreadable file throws here, where Minecraft logs a warning and goes on.
                throw new IllegalStateException("Could not read " + found.location(), exception);
            }
        }
        translations = Map.copyOf(loaded);
    }

    /** The translation, or the key itself when there is none. */
    public static String get(String key) {
        return translations.getOrDefault(key, key);
    }

    public static boolean has(String key) {
        return translations.containsKey(key);
    }
}
