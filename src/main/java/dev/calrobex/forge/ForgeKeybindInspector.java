/*
 * Turns the client's key mapping array into KeybindEntry values for conflict classification and
 * answers per-entry activity checks. It caches the array it last indexed together with a
 * name-to-mapping map and rebuilds both when the options hold a different array instance; every
 * method that reads them calls ensureMappingIndex first. Mod ids are inferred from translation key
 * or category prefixes, and context comes from the mapping's conflict context.
 */
package dev.calrobex.forge;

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

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraftforge.client.settings.KeyConflictContext;

public final class ForgeKeybindInspector {
    /**
     * Starts as an empty array, so the first call with real options rebuilds the index.
     */
    private KeyMapping[] indexedMappings = new KeyMapping[0];
    private Map<String, KeyMapping> mappingsByName = Map.of();

    public KeybindSnapshot inspect(Options options) {
        List<KeybindEntry> entries = inspectEntries(options);
        return new KeybindSnapshot(entries, ConflictClassifier.classify(entries));
    }

    public List<KeybindEntry> inspectEntries(Options options) {
        ensureMappingIndex(options);
        List<KeybindEntry> entries = new ArrayList<>(indexedMappings.length);
        for (KeyMapping mapping : indexedMappings) {
            // Entries that CalroBexClient reports as internal are left out, so they take no part
            // in conflict classification.
            if (!CalroBexClient.isInternalKeybind(mapping.m_90860_())) {
                entries.add(new KeybindEntry(
                        mapping.getKey().m_84874_(),
                        mapping.m_90861_().m_84874_(),
                        mapping.m_90860_(),
                        mapping.m_90858_(),
                        inferModId(mapping.m_90860_(), mapping.m_90858_()),
                        contextOf(mapping),
                        mapping.m_90860_()));
            }
        }
        return entries;
    }

    public int indexedMappingCount(Options options) {
        ensureMappingIndex(options);
        return indexedMappings.length;
    }

    public List<StoredBinding> inspectStoredBindings(Options options) {
        return inspectEntries(options).stream().map(entry -> new StoredBinding(
                entry.modId(), entry.translationKey(), entry.category(), entry.key(), entry.context())).toList();
    }

    public boolean isActive(KeybindEntry entry, Options options) {
        return isActive(entry, options, Minecraft.m_91087_());
    }

    public boolean isActive(KeybindEntry entry, Options options, Minecraft minecraft) {
        ensureMappingIndex(options);
        KeyMapping mapping = mappingsByName.get(entry.nativeReference());
        // An entry whose native reference names no current mapping counts as active; otherwise its
        // conflict context must be active and any supporting integration must allow it.
        if (mapping != null) return mapping.getKeyConflictContext().isActive()
                && InputIntegrationRegistry.isEligible(entry, minecraft);
        return true;
    }

    public boolean isStronglyEligible(KeybindEntry entry, Minecraft minecraft) {
        return InputIntegrationRegistry.isStrongEvidence(entry, minecraft);
    }

    private void ensureMappingIndex(Options options) {
        // Identity check rather than equals: a new array, even one holding the same mappings,
        // triggers a rebuild, while changes inside the same array are not noticed.
        if (indexedMappings == options.f_92059_) return;
        Map<String, KeyMapping> index = new HashMap<>(options.f_92059_.length);
        // A later mapping with a duplicate name overwrites the earlier one in the map.
        for (KeyMapping mapping : options.f_92059_) index.put(mapping.m_90860_(), mapping);
        indexedMappings = options.f_92059_;
        mappingsByName = Map.copyOf(index);
    }

    private static InputContext contextOf(KeyMapping mapping) {
        if (mapping.getKeyConflictContext() == KeyConflictContext.GUI) {
            return InputContext.SCREEN;
        }
        if (mapping.getKeyConflictContext() == KeyConflictContext.IN_GAME) {
            return InputContext.WORLD;
        }
        // Any other context is classified by its class name: a lower-cased name containing both
        // checked substrings counts as a screen context, and anything else as universal.
        String contextName = mapping.getKeyConflictContext().getClass().getName().toLowerCase(Locale.ROOT);
        if (contextName.contains("jei") && contextName.contains("gui")) return InputContext.SCREEN;
        return InputContext.UNIVERSAL;
    }

    static String inferModId(String translationKey, String category) {
        String actionModId = namespaceFrom(translationKey, "key.");
        // The category is used only when the translation key yields nothing: 'key.foo.open' gives
        // 'foo'; 'key.open' with category 'key.categories.bar.misc' gives 'bar'; with
        // 'key.categories.bar' it gives 'unknown'.
        return "unknown".equals(actionModId) ? namespaceFrom(category, "key.categories.") : actionModId;
    }

    private static String namespaceFrom(String value, String prefix) {
        if (value == null || !value.startsWith(prefix)) return "unknown";
        String remainder = value.substring(prefix.length());
        int separator = remainder.indexOf('.');
        // separator > 0 rejects an empty namespace, so 'key..jump' gives 'unknown', as does a
        // remainder with no dot.
        return separator > 0 ? remainder.substring(0, separator) : "unknown";
    }
}
