/*
 * Writes imported key names into the game's KeyMapping objects. apply indexes each option mapping
 * by inferred mod id plus name, then validates every import: it drops duplicates and missing
 * targets and requires that the key name round-trips. A second pass sets the keys and reads each
 * one back, and only when at least one changed does it refresh the global lookup and save the
 * options. The result carries the total number of imports, the applied count and whether saving
 * succeeded. applyExplicit does the same for one target through a linear scan.
 */
package dev.calrobex.neoforge;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.logging.LogUtils;

import dev.calrobex.common.importing.ImportApplyResult;
import dev.calrobex.common.keybind.KeybindEntry;
import dev.calrobex.common.memory.BindingImport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;

import org.slf4j.Logger;

/**
 * Applies imported key mappings only when the exact action identity
 * (mod id and translation key) is found; there is no translation-key fallback.
 */
public final class NeoForgeKeybindApplier
{
    private static final Logger LOGGER = LogUtils.getLogger();

    private NeoForgeKeybindApplier() {}

    public static ImportApplyResult apply(Options options, List<BindingImport> imports)
    {
        if (options == null || imports == null)
        {
            // Null input reports zero imports, zero applied and nothing saved.
            return new ImportApplyResult(0, 0, false);
        }

        // If two mappings produce the same identity, the later one in keyMappings replaces the
        // earlier one in this index.
        final Map<String, KeyMapping> mappings = new HashMap<>(options.keyMappings.length);
        for (final KeyMapping mapping : options.keyMappings)
        {
            final String modId = NeoForgeKeybindInspector.inferModId(mapping.getName(), mapping.getCategory());
            mappings.put(identity(modId, mapping.getName()), mapping);
        }

        // Every import is parsed and matched before any key is set, so parse failures never
        // interrupt the write pass.
        final List<ResolvedImport> validated = new ArrayList<>(imports.size());
        final Set<String> seen = new HashSet<>();
        for (final BindingImport bindingImport : imports)
        {
            final String id = identity(bindingImport.modId(), bindingImport.translationKey());
            // Only the first import for each identity is used; later ones are skipped even if they
            // name a different key.
            if (!seen.add(id))
            {
                LOGGER.debug("[CONTROL Keybind] Import skipped: duplicate action identity {} / {}",
                        bindingImport.modId(), bindingImport.translationKey());
                continue;
            }

            final KeyMapping mapping = mappings.get(id);
            if (mapping == null)
            {
                LOGGER.debug("[CONTROL Keybind] Import skipped: exact target mapping not found for {} / {}",
                        bindingImport.modId(), bindingImport.translationKey());
                continue;
            }

            try
            {
                final var key = InputConstants.getKey(bindingImport.newKey());
                if (key.getName().equals(bindingImport.newKey()))
                {
                    validated.add(new ResolvedImport(mapping, key));
                }
                else
                {
                    // Unknown key names are parsed as InputConstants.UNKNOWN, not thrown.
                    // Treating that as applied would create a false-success confirmation.
                    LOGGER.debug("[CONTROL Keybind] Import skipped: unsupported key name '{}' for {} / {}",
                            bindingImport.newKey(), bindingImport.modId(), bindingImport.translationKey());
                }
            }
            catch (RuntimeException exception)
            {
                LOGGER.debug("[CONTROL Keybind] Import skipped: could not parse key '{}' for {} / {}",
                        bindingImport.newKey(), bindingImport.modId(), bindingImport.translationKey(), exception);
            }
        }

        int applied = 0;
        for (final ResolvedImport binding : validated)
        {
            // The previous key name is captured only for the log line.
            final String before = binding.mapping().getKey().getName();
            try
            {
                binding.mapping().setKey(binding.key());
                // Reading the key back confirms that the mapping actually holds the new key before
                // it is counted.
                if (binding.mapping().getKey().getName().equals(binding.key().getName()))
                {
                    applied++;
                    LOGGER.debug("[CONTROL Keybind] Applied key mapping '{}': {} -> {}",
                            binding.mapping().getName(), before, binding.key().getName());
                }
                else
                {
                    LOGGER.debug("[CONTROL Keybind] Import apply did not stick for mapping '{}'",
                            binding.mapping().getName());
                }
            }
            catch (RuntimeException exception)
            {
                LOGGER.debug("[CONTROL Keybind] Import apply failed for mapping '{}'", binding.mapping().getName(), exception);
            }
        }

        boolean saved = false;
        if (applied > 0)
        {
            try
            {
                // resetMapping rebuilds the shared key-to-mapping lookup so presses reach the new
                // keys; if it throws, save is skipped and saved stays false.
                KeyMapping.resetMapping();
                options.save();
                saved = true;
            }
            catch (RuntimeException exception)
            {
                LOGGER.debug("[CONTROL Keybind] Could not refresh mappings or save options after import", exception);
            }
        }

        // The first count is every import received, including skipped and duplicate ones.
        return new ImportApplyResult(imports.size(), applied, saved);
    }

    /**
     * Applies the same round-trip check as apply; only the first mapping that matches is changed,
     * with no read-back, and exceptions from setKey, resetMapping or save reach the caller.
     */
    public static boolean applyExplicit(Options options, KeybindEntry target, String keyName)
    {
        final InputConstants.Key key;
        try
        {
            key = InputConstants.getKey(keyName);
        }
        catch (RuntimeException exception)
        {
            return false;
        }
        if (!key.getName().equals(keyName))
        {
            return false;
        }

        for (KeyMapping mapping : options.keyMappings)
        {
            final String modId = NeoForgeKeybindInspector.inferModId(mapping.getName(), mapping.getCategory());
            if (modId.equals(target.modId()) && mapping.getName().equals(target.translationKey()))
            {
                mapping.setKey(key);
                KeyMapping.resetMapping();
                options.save();
                return true;
            }
        }
        return false;
    }

    private static String identity(String modId, String translationKey)
    {
        // The NUL separator keeps distinct pairs from joining into the same string, provided
        // neither part contains NUL.
        return modId + '\0' + translationKey;
    }

    /**
     * Carries a matched mapping and its parsed key from the validation pass to the write pass.
     */
    private record ResolvedImport(KeyMapping mapping, InputConstants.Key key)
    {
    }
}
