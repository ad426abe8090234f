/*
 * Builds a ProfileSnapshot of the running client: installed mods from ModList, game and loader
 * versions, a pack fingerprint over those mods, and the game directory as an instance identity.
 * The profile id is derived from the Minecraft version, loader name, pack fingerprint and
 * directory, while the loader version and creation time are stored beside it. The given keybind
 * entries are reshaped into StoredBinding records with the same field mapping that
 * NeoForgeKeybindInspector.inspectStoredBindings uses.
 */
package dev.calrobex.neoforge;

import dev.calrobex.common.keybind.KeybindEntry;
import dev.calrobex.common.memory.InstalledMod;
import dev.calrobex.common.memory.ProfileFingerprint;
import dev.calrobex.common.memory.ProfileSnapshot;
import dev.calrobex.common.memory.StoredBinding;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.internal.versions.neoforge.NeoForgeVersion;

public final class NeoForgeProfileFactory {
    private static final String LOADER = "NeoForge";
    private static final String OWN_MOD_ID = "calrobex";

    private NeoForgeProfileFactory() {
    }

    public static ProfileSnapshot create(
            Minecraft minecraft,
            List<KeybindEntry> entries
    ) {
        List<InstalledMod> mods = ModList.get().getMods().stream()
                .map(mod -> new InstalledMod(
                        mod.getModId(),
                        mod.getVersion().toString(),
                        mod.getDisplayName()
                ))
                .toList();

        String minecraftVersion = minecraft.getLaunchedVersion();
        String loaderVersion = NeoForgeVersion.getVersion();
        String packFingerprint = ProfileFingerprint.packFingerprint(mods);
        // Absolute and normalized so that different spellings of the same directory, such as one
        // containing "..", give the same identity string.
        String instanceIdentity = minecraft.gameDirectory.toPath()
                .toAbsolutePath()
                .normalize()
                .toString();
        List<StoredBinding> bindings = entries.stream()
                .map(entry -> new StoredBinding(
                        entry.modId(),
                        entry.translationKey(),
                        entry.category(),
                        entry.key(),
                        entry.context()
                ))
                .toList();

        // The loader version and timestamp are not passed to profileId, so neither alters the id.
        return new ProfileSnapshot(
                ProfileFingerprint.profileId(
                        minecraftVersion,
                        LOADER,
                        packFingerprint,
                        instanceIdentity
                ),
                minecraftVersion,
                LOADER,
                loaderVersion,
                System.currentTimeMillis(),
                packFingerprint,
                mods,
                bindings
        );
    }

    /**
     * Exact, case-sensitive match; a null id returns false.
     */
    public static boolean isOwnMod(String modId) {
        return OWN_MOD_ID.equals(modId);
    }
}
