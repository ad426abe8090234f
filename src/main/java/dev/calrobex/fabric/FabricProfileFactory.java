/*
 * Builds a ProfileSnapshot of the current Fabric setup: loaded mods with their versions and names,
 * game and loader versions, a pack fingerprint computed from that mod list, and the given entries
 * converted to StoredBinding records. The profile id comes from the game version, the loader name,
 * the fingerprint and the normalized absolute instance directory. The instance folder is therefore
 * one of its inputs, next to the mod set.
 */
package dev.calrobex.fabric;

import dev.calrobex.common.keybind.KeybindEntry;
import dev.calrobex.common.memory.InstalledMod;
import dev.calrobex.common.memory.ProfileFingerprint;
import dev.calrobex.common.memory.ProfileSnapshot;
import dev.calrobex.common.memory.StoredBinding;

import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

final class FabricProfileFactory {
    /**
     * The fixed loader name, fed both into the profile id and into the snapshot itself.
     */
    private static final String LOADER = "Fabric";

    private FabricProfileFactory() {}

    static ProfileSnapshot create(class_310 client, List<KeybindEntry> entries) {
        FabricLoader loader = FabricLoader.getInstance();
        List<InstalledMod> mods =
                loader.getAllMods().stream()
                        .map(
                                mod ->
                                        new InstalledMod(
                                                mod.getMetadata().getId(),
                                                mod.getMetadata().getVersion().getFriendlyString(),
                                                mod.getMetadata().getName()))
                        .toList();
        // The same string is used for the id and for the snapshot's version field.
        String minecraftVersion = client.method_1515();
        String loaderVersion =
                loader.getModContainer("fabricloader")
                        .map(mod -> mod.getMetadata().getVersion().getFriendlyString())
                        .orElse("unknown");
        String fingerprint = ProfileFingerprint.packFingerprint(mods);
        // Made absolute and normalized so that relative or dotted spellings of one directory feed
        // the same string into profileId.
        String instance = client.field_1697.toPath().toAbsolutePath().normalize().toString();
        // The same field mapping as FabricKeybindInspector.inspectStoredBindings.
        List<StoredBinding> bindings =
                entries.stream()
                        .map(
                                entry ->
                                        new StoredBinding(
                                                entry.modId(),
                                                entry.translationKey(),
                                                entry.category(),
                                                entry.key(),
                                                entry.context()))
                        .toList();
        return new ProfileSnapshot(
                ProfileFingerprint.profileId(
                        minecraftVersion, LOADER, fingerprint, instance),
                minecraftVersion,
                LOADER,
                loaderVersion,
                System.currentTimeMillis(),
                fingerprint,
                mods,
                bindings);
    }
}
