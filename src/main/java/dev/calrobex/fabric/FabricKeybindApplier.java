package dev.calrobex.fabric;

import dev.calrobex.common.importing.ImportApplyResult;
import dev.calrobex.common.keybind.KeybindEntry;
import dev.calrobex.common.memory.BindingImport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_304;
import net.minecraft.class_315;
import net.minecraft.class_3675;

public final class FabricKeybindApplier {
    private FabricKeybindApplier() {}

    public static ImportApplyResult apply(class_315 options, java.util.List<BindingImport> imports) {
        if (options == null || imports == null) return new ImportApplyResult(0, 0, false);
        Map<String, class_304> mappings = new HashMap<>(options.field_1839.length);
        for (class_304 mapping : options.field_1839) {
            String modId =
                    FabricKeybindInspector.inferModId(
                            mapping.method_1431(), FabricVersionSupport.categoryId(mapping));
            mappings.put(identity(modId, mapping.method_1431()), mapping);
        }
        List<ResolvedImport> resolved = new ArrayList<>(imports.size());
        Set<String> seen = new HashSet<>();
        for (BindingImport binding : imports) {
            String id = identity(binding.modId(), binding.translationKey());
            if (!seen.add(id)) continue;
            var mapping = mappings.get(id);
            if (mapping == null) continue;
            try {
                var key = class_3675.method_15981(binding.newKey());
                if (!key.method_1441().equals(binding.newKey())) continue;
                resolved.add(new ResolvedImport(mapping, key));
            } catch (RuntimeException ignored) {
                // Unknown or malformed key names are skipped.
            }
        }
        int applied = 0;
        for (ResolvedImport binding : resolved) {
            try {
                binding.mapping().method_1422(binding.key());
                if (FabricKeyMappingAccess.key(binding.mapping()).method_1441().equals(binding.key().method_1441()))
                    applied++;
            } catch (RuntimeException ignored) {
                // A mapping that rejects its key does not affect the other entries.
            }
        }
        boolean saved = false;
        if (applied > 0) {
            try {
                class_304.method_1426();
                options.method_1640();
                saved = true;
            } catch (RuntimeException ignored) {
                // The bindings stay applied in memory even if saving fails.
            }
        }
        return new ImportApplyResult(imports.size(), applied, saved);
    }

    public static boolean applyExplicit(class_315 options, KeybindEntry target, String nativeKeyName) {
        if (options == null || target == null) return false;
        try {
            var key = class_3675.method_15981(nativeKeyName);
            if (!key.method_1441().equals(nativeKeyName)) return false;
            for (class_304 mapping : options.field_1839) {
                String modId =
                        FabricKeybindInspector.inferModId(
                                mapping.method_1431(), FabricVersionSupport.categoryId(mapping));
                if (!modId.equals(target.modId()) || !mapping.method_1431().equals(target.translationKey()))
                    continue;
                mapping.method_1422(key);
                if (!FabricKeyMappingAccess.key(mapping).method_1441().equals(nativeKeyName)) return false;
                class_304.method_1426();
                options.method_1640();
                return true;
            }
            return false;
        } catch (RuntimeException ignored) {
            // Unknown key names or failing mappings count as not applied.
            return false;
        }
    }

    private static String identity(String modId, String translationKey) {
        return modId + "\u0000" + translationKey;
    }

    private record ResolvedImport(class_304 mapping, class_3675.class_306 key) {}
}
