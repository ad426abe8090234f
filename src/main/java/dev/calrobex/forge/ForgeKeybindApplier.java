package dev.calrobex.forge;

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

public final class ForgeKeybindApplier {
    private static final Logger LOGGER = LogUtils.getLogger();

    private ForgeKeybindApplier() {
    }

    public static ImportApplyResult apply(Options options, List<BindingImport> imports) {
        if (options == null || imports == null) return new ImportApplyResult(0, 0, false);
        Map<String, KeyMapping> mappings = new HashMap<>(options.f_92059_.length);
        for (KeyMapping mapping : options.f_92059_) {
            mappings.put(identity(ForgeKeybindInspector.inferModId(mapping.m_90860_(), mapping.m_90858_()), mapping.m_90860_()), mapping);
        }
        List<ResolvedImport> validated = new ArrayList<>(imports.size());
        Set<String> seen = new HashSet<>();
        for (BindingImport imported : imports) {
            String id = identity(imported.modId(), imported.translationKey());
            if (!seen.add(id)) {
                LOGGER.debug("[CONTROL Keybind] Import skipped: duplicate action identity {} / {}",
                        imported.modId(), imported.translationKey());
                continue;
            }
            KeyMapping mapping = mappings.get(id);
            if (mapping == null) {
                LOGGER.debug("[CONTROL Keybind] Import skipped: exact target mapping not found for {} / {}",
                        imported.modId(), imported.translationKey());
                continue;
            }
            try {
                InputConstants.Key key = InputConstants.m_84851_(imported.newKey());
                if (!key.m_84874_().equals(imported.newKey())) {
                    LOGGER.debug("[CONTROL Keybind] Import skipped: unsupported key name '{}' for {} / {}",
                            imported.newKey(), imported.modId(), imported.translationKey());
                    continue;
                }
                validated.add(new ResolvedImport(mapping, key));
            } catch (RuntimeException exception) {
                LOGGER.debug("[CONTROL Keybind] Import skipped: could not parse key '{}' for {} / {}",
                        imported.newKey(), imported.modId(), imported.translationKey(), exception);
            }
        }

        int applied = 0;
        for (ResolvedImport binding : validated) {
            String before = binding.mapping().getKey().m_84874_();
            try {
                binding.mapping().m_90848_(binding.key());
                if (binding.mapping().getKey().m_84874_().equals(binding.key().m_84874_())) {
                    applied++;
                    LOGGER.debug("[CONTROL Keybind] Applied key mapping '{}': {} -> {}",
                            binding.mapping().m_90860_(), before, binding.key().m_84874_());
                } else {
                    LOGGER.debug("[CONTROL Keybind] Import apply did not stick for mapping '{}'", binding.mapping().m_90860_());
                }
            } catch (RuntimeException exception) {
                LOGGER.debug("[CONTROL Keybind] Import apply failed for mapping '{}'", binding.mapping().m_90860_(), exception);
            }
        }
        boolean saved = false;
        if (applied > 0) {
            try {
                KeyMapping.m_90854_();
                options.m_92169_();
                saved = true;
            } catch (RuntimeException exception) {
                LOGGER.debug("[CONTROL Keybind] Could not refresh mappings or save options after import", exception);
            }
        }
        return new ImportApplyResult(imports.size(), applied, saved);
    }

    public static boolean applyExplicit(Options options, KeybindEntry target, String keyName) {
        InputConstants.Key key;
        try {
            key = InputConstants.m_84851_(keyName);
        } catch (RuntimeException exception) {
            return false;
        }
        if (!key.m_84874_().equals(keyName)) return false;
        for (KeyMapping mapping : options.f_92059_) {
            String modId = ForgeKeybindInspector.inferModId(mapping.m_90860_(), mapping.m_90858_());
            if (modId.equals(target.modId()) && mapping.m_90860_().equals(target.translationKey())) {
                mapping.m_90848_(key);
                KeyMapping.m_90854_();
                options.m_92169_();
                return true;
            }
        }
        return false;
    }

    private static String identity(String modId, String translationKey) {
        return modId + '\u0000' + translationKey;
    }

    private record ResolvedImport(KeyMapping mapping, InputConstants.Key key) {
    }
}
