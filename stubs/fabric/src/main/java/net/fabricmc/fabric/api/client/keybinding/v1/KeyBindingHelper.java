/* Stand-in for Fabric API's KeyBindingHelper (with its registry), not the real class: only what CONTROL Keybind calls. */
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_304;

/** Registers mods' key mappings; they join the game's list when the options load. */
public final class KeyBindingHelper {
    private static final List<class_304> MODDED = new ArrayList<>();

    private KeyBindingHelper() {
    }

    /** Registers a mapping (once; no two with one name) and its category; returns it. */
    public static class_304 registerKeyBinding(class_304 mapping) {
        for (class_304 existing : MODDED) {
            if (existing == mapping) {
                throw new IllegalArgumentException("Attempted to register a key binding twice: " + mapping.method_1431());
            }
            if (existing.method_1431().equals(mapping.method_1431())) {
                throw new IllegalArgumentException("Attempted to register two key bindings with equal ID: " + mapping.method_1431() + "!");
            }
        }
        class_304.CATEGORY_SORT_ORDER.computeIfAbsent(mapping.method_1423(),
                category -> class_304.CATEGORY_SORT_ORDER.values().stream().max(Integer::compare).orElse(0) + 1);
        MODDED.add(mapping);
        return mapping;
    }

    /** What Fabric's hook into the options' loading does: the game's mappings, then the registered ones. */
    public static class_304[] process(class_304[] mappings) {
        List<class_304> all = new ArrayList<>(List.of(mappings));
        all.removeAll(MODDED);
        all.addAll(MODDED);
        return all.toArray(class_304[]::new);
    }
}
