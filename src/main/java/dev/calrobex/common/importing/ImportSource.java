package dev.calrobex.common.importing;

import dev.calrobex.common.memory.ProfileSnapshot;

import java.nio.file.Path;

/**
 * One external instance or saved profile that can serve as an import source.
 *
 * <p>The type is UI-agnostic: Screen/Minecraft classes never enter this record.
 * It records either an {@code options.txt} path for external instances or an
 * already-parsed {@link ProfileSnapshot} for CONTROL's own saved profile.</p>
 */
public record ImportSource(
        String id,
        String displayName,
        String minecraftVersion,
        String loader,
        String launcher,
        Path optionsFile,
        ProfileSnapshot savedProfile) {

    /**
     * Labels must be non-null. Exactly one of optionsFile and savedProfile must be set: comparing
     * the two null checks rejects both absent and both present.
     */
    public ImportSource {
        if (id == null || displayName == null || minecraftVersion == null
                || loader == null || launcher == null
                || (optionsFile == null) == (savedProfile == null)) {
            throw new IllegalArgumentException("An import source must contain exactly one source of bindings");
        }
    }

    /**
     * Creates a selectable launcher instance source.
     *
     * @param instance discovered instance
     * @return immutable import source
     */
    public static ImportSource fromInstance(LauncherInstance instance) {
        // Instance sources always carry an options file and never a saved profile.
        return new ImportSource(instance.id(), instance.displayName(), instance.minecraftVersion(),
                instance.loader(), instance.launcher(), instance.optionsFile(), null);
    }

    /**
     * Creates a source from CONTROL Keybind's own previously stored profile.
     *
     * @param profile stored profile
     * @return immutable import source
     */
    public static ImportSource fromSavedProfile(ProfileSnapshot profile) {
        // These are fixed default labels; the id does not depend on them.
        return fromSavedProfile(profile, "Saved controls", "CONTROL Keybind");
    }

    /**
     * Creates a saved-profile source with caller-supplied labels.
     *
     * @param profile stored profile
     * @param displayName list label
     * @param launcher provenance label
     * @return immutable import source
     */
    public static ImportSource fromSavedProfile(ProfileSnapshot profile, String displayName, String launcher) {
        // The id derives only from the profile id, so changing the display or launcher label does
        // not change it or its hashed form in the planner.
        return new ImportSource(
                "control-profile:" + profile.profileId(),
                displayName,
                profile.minecraftVersion(),
                profile.loader(),
                launcher,
                null,
                profile);
    }

    public boolean isSavedProfile() {
        return savedProfile != null;
    }
}
