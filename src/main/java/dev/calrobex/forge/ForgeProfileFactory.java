/*
 * Builds a ProfileSnapshot of the running instance: the loaded mods, the Minecraft and loader
 * names and versions, a pack fingerprint over the mods and the given keybind entries converted to
 * stored bindings. The profile id is derived from the Minecraft version, loader name, fingerprint
 * and absolute game directory, so the loader version and the timestamp do not change it.
 */
package dev.calrobex.forge;

import dev.calrobex.common.keybind.KeybindEntry;
import dev.calrobex.common.memory.InstalledMod;
import dev.calrobex.common.memory.ProfileFingerprint;
import dev.calrobex.common.memory.ProfileSnapshot;
import dev.calrobex.common.memory.StoredBinding;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;

public final class ForgeProfileFactory {
    private static final String LOADER = "Forge";
    private static final String OWN_MOD_ID = "calrobex";

    private ForgeProfileFactory() {
    }

    public static ProfileSnapshot create(Minecraft minecraft, List<KeybindEntry> entries) {
        List<InstalledMod> mods = ModList.get().getMods().stream()
                .map(mod -> new InstalledMod(mod.getModId(), mod.getVersion().toString(), mod.getDisplayName()))
                .toList();
        String minecraftVersion = minecraft.m_91388_();
        // When no mod with id forge is loaded, the loader name falls back to Forge and its version
        // to unknown.
        ModContainer loaderContainer = ModList.get().getModContainerById("forge").orElse(null);
        String loaderName = loaderContainer == null
                ? LOADER
                : loaderNameForDisplayName(loaderContainer.getModInfo().getDisplayName());
        String loaderVersion = loaderContainer == null
                ? "unknown"
                : loaderContainer.getModInfo().getVersion().toString();
        String packFingerprint = ProfileFingerprint.packFingerprint(mods);
        // Absolute and normalized, so the same directory reached through different relative paths
        // gives the same identity.
        String instanceIdentity = minecraft.f_91069_.toPath().toAbsolutePath().normalize().toString();
        List<StoredBinding> bindings = entries.stream()
                .map(entry -> new StoredBinding(
                        entry.modId(), entry.translationKey(), entry.category(), entry.key(), entry.context()))
                .toList();
        String profileId = ProfileFingerprint.profileId(
                minecraftVersion,
                loaderName,
                packFingerprint,
                instanceIdentity);
        return new ProfileSnapshot(
                profileId,
                minecraftVersion,
                loaderName,
                loaderVersion,
                System.currentTimeMillis(),
                packFingerprint,
                mods,
                bindings);
    }

    static String loaderNameForDisplayName(String displayName) {
        // Case-insensitive substring match: a display name such as 'NeoForge' yields NeoForge,
        // while null or any other name yields Forge.
        return displayName != null && displayName.toLowerCase(Locale.ROOT).contains("neoforge")
                ? "NeoForge"
                : LOADER;
    }

    public static boolean isOwnMod(String modId) {
        return OWN_MOD_ID.equals(modId);
    }
}
