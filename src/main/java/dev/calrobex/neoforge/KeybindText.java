/*
 * Turns keybind entries and key names into display text, and builds a cached index of which mod
 * owns each translation key. Action names use the current translation when it resolves, and
 * otherwise use a humanized form of the key; mod names come from the loaded mod list.
 * loadedTranslationOwners reads English language keys from each mod's own file and from every
 * resource namespace into one map. It passes that map with the mod display names to
 * TranslationOwnerIndex.build, and caches the result until the resource manager instance changes.
 * Key names resolve through InputConstants with string fallbacks, and keySearchTerms adds aliases
 * so that search can match them.
 */
package dev.calrobex.neoforge;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModInfo;

public final class KeybindText
{
    /**
     * This is the resource manager the cached index was built from; it is compared by reference,
     * not by content.
     */
    private static ResourceManager ownerIndexResourceManager;
    /**
     * Empty until the first build, then replaced as a whole on each rebuild.
     */
    private static Map<String, String> translationOwners = Map.of();

    private KeybindText() {}

    public static Component action(KeybindEntry entry)
    {
        final Component translated = Component.translatable(entry.translationKey());
        final String literal = translated.getString();
        // A missing translation comes back as the key itself, and a result that still begins with
        // "key." is treated as untranslated as well; both cases fall through to humanize.
        if (!literal.equals(entry.translationKey()) && !literal.startsWith("key."))
        {
            return translated;
        }

        return Component.literal(humanize(entry.translationKey(), entry.modId()));
    }

    public static Component mod(KeybindEntry entry)
    {
        return mod(entry.modId());
    }

    public static Component mod(String modId)
    {
        // Takes the first loaded mod with a matching id; an unknown id is shown as the raw id.
        final String displayName = ModList.get().getMods().stream()
                .filter(info -> info.getModId().equals(modId))
                .map(IModInfo::getDisplayName)
                .findFirst()
                .orElse(modId);
        return Component.literal(displayName);
    }

    public static Map<String, String> loadedModDisplayNames()
    {
        // Mod ids must be unique here; toUnmodifiableMap throws on a repeated key.
        return ModList.get().getMods().stream()
                .collect(Collectors.toUnmodifiableMap(IModInfo::getModId, IModInfo::getDisplayName));
    }

    /**
     * Synchronized so that concurrent callers cannot interleave the staleness check with the
     * rebuild and the field writes.
     */
    public static synchronized Map<String, String> loadedTranslationOwners()
    {
        final ResourceManager resources = Minecraft.getInstance().getResourceManager();
        // Each swap of the manager instance triggers a full rescan, while repeat calls on the same
        // instance return the cached map.
        if (ownerIndexResourceManager != resources)
        {
            ownerIndexResourceManager = resources;
            translationOwners = readTranslationOwners(resources, loadedModDisplayNames());
        }
        return translationOwners;
    }

    private static Map<String, String> readTranslationOwners(ResourceManager resources, Map<String, String> loadedMods)
    {
        final Map<String, Set<String>> keysByNamespace = new HashMap<>();
        // Keys from mod files are filed under mod ids first; pack files are then merged under
        // their namespaces into the same map.
        addModOwnedLanguageFiles(keysByNamespace);

        // Matches only en_us files, in JSON or legacy .lang form, directly under lang/ in any
        // namespace.
        final Map<ResourceLocation, Resource> languageFiles = resources.listResources("lang",
                location -> location.getPath().equals("lang/en_us.json") || location.getPath().equals("lang/en_us.lang"));

        languageFiles.forEach((location, resource) -> {
            // The set is created before reading, so several packs sharing a namespace merge their
            // keys, and an unreadable file still leaves an empty entry for its namespace.
            final Set<String> keys = keysByNamespace.computeIfAbsent(location.getNamespace(), ignored -> new HashSet<>());
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(resource.open(), StandardCharsets.UTF_8)))
            {
                keys.addAll(parseLanguageKeys(reader, location.getPath().endsWith(".json")));
            }
            catch (Exception ignored)
            {
                // Unreadable language files are skipped.
            }
        });

        return TranslationOwnerIndex.build(keysByNamespace, loadedMods);
    }

    private static void addModOwnedLanguageFiles(Map<String, Set<String>> keysByOwner)
    {
        for (final IModInfo mod : ModList.get().getMods())
        {
            // The set removes duplicates when the namespace equals the mod id; "minecraft" is
            // included so that vanilla-namespace files inside a mod's own file count for that mod.
            final Set<String> namespaces = new HashSet<>();
            namespaces.add(mod.getModId());
            if (mod.getNamespace() != null && !mod.getNamespace().isBlank())
            {
                namespaces.add(mod.getNamespace());
            }
            namespaces.add("minecraft");

            for (final String namespace : namespaces)
            {
                for (final String fileName : List.of("en_us.json", "en_us.lang"))
                {
                    try
                    {
                        // Looks inside the mod's own file only, so every key found there is
                        // credited to this mod id whatever namespace holds it.
                        final Path languageFile = mod.getOwningFile().getFile().findResource("assets", namespace, "lang", fileName);
                        if (languageFile != null && Files.isRegularFile(languageFile))
                        {
                            try (BufferedReader reader = Files.newBufferedReader(languageFile, StandardCharsets.UTF_8))
                            {
                                keysByOwner.computeIfAbsent(mod.getModId(), ignored -> new HashSet<>())
                                        .addAll(parseLanguageKeys(reader, fileName.endsWith(".json")));
                            }
                        }
                    }
                    catch (Exception ignored)
                    {
                        // Missing or unreadable language files are skipped.
                    }
                }
            }
        }
    }

    private static Set<String> parseLanguageKeys(BufferedReader reader, boolean json) throws Exception
    {
        // JSON counts only top-level string values, and a non-object root yields an empty set.
        // .lang keeps the stripped text before the first '=', skips blank and '#' lines, and drops
        // lines with no '='; " key.a.b = B " gives "key.a.b".
        final Set<String> keys = new HashSet<>();
        if (json)
        {
            final JsonElement root = JsonParser.parseReader(reader);
            if (root.isJsonObject())
            {
                root.getAsJsonObject().entrySet().forEach(entry -> {
                    if (entry.getValue().isJsonPrimitive() && entry.getValue().getAsJsonPrimitive().isString())
                    {
                        keys.add(entry.getKey());
                    }
                });
            }
            return keys;
        }

        reader.lines()
                .map(String::strip)
                .filter(line -> !line.isEmpty() && !line.startsWith("#"))
                .map(line -> line.indexOf('=') < 0 ? "" : line.substring(0, line.indexOf('=')))
                .map(String::strip)
                .filter(key -> !key.isEmpty())
                .forEach(keys::add);
        return keys;
    }

    public static String displayKey(String key)
    {
        try
        {
            // On a runtime failure, keyboard names drop their prefix and become upper case with
            // spaces, so "key.keyboard.page_up" gives "PAGE UP"; mouse names are re-translated,
            // and anything else is returned unchanged.
            return InputConstants.getKey(key).getDisplayName().getString();
        }
        catch (RuntimeException ignored)
        {
            if (key.startsWith("key.keyboard."))
            {
                return key.substring("key.keyboard.".length()).replace('.', ' ').replace('_', ' ').toUpperCase(Locale.ROOT);
            }
            if (key.startsWith("key.mouse."))
            {
                return Component.translatable("key.mouse." + key.substring("key.mouse.".length())).getString();
            }
            return key;
        }
    }

    public static String keySearchTerms(String key)
    {
        // Returns one lower-case string of the raw name, the display name and the aliases,
        // separated by spaces; keys without aliases leave a trailing space.
        final String normalized = key.toLowerCase(Locale.ROOT);
        final String display = displayKey(key).toLowerCase(Locale.ROOT);
        final String aliases = switch (normalized)
        {
            case "key.keyboard.left.shift", "key.keyboard.right.shift" -> "shift left shift right shift";
            case "key.keyboard.left.control", "key.keyboard.right.control" -> "ctrl control left ctrl right ctrl";
            case "key.keyboard.enter", "key.keyboard.return" -> "enter return";
            case "key.keyboard.space" -> "space spacebar";
            case "key.keyboard.backspace" -> "backspace back space";
            default -> "";
        };
        return normalized + ' ' + display + ' ' + aliases;
    }

    private static String humanize(String translationKey, String modId)
    {
        // Strips "key.", then "<modId>.", then "gui." in that order; "key.mymod.openMenu" with mod
        // id mymod becomes "openMenu", then "open Menu", then "Open Menu".
        String value = translationKey;
        if (value.startsWith("key."))
        {
            value = value.substring(4);
        }
        if (value.startsWith(modId + "."))
        {
            value = value.substring(modId.length() + 1);
        }
        if (value.startsWith("gui."))
        {
            value = value.substring(4);
        }

        // Splits only at a lower-to-upper boundary, so runs of capitals such as "GUI" stay
        // together.
        value = value.replaceAll("([a-z])([A-Z])", "$1 $2");
        value = value.replace('_', ' ').replace('.', ' ').replace('-', ' ');
        return Arrays.stream(value.split("\\s+"))
                .filter(token -> !token.isBlank())
                .map(token -> token.substring(0, 1).toUpperCase(Locale.ROOT) + token.substring(1))
                .collect(Collectors.joining(" "));
    }
}
