package dev.calrobex.common.importing;

import dev.calrobex.common.keybind.KeybindEntry;
import dev.calrobex.common.memory.InstalledMod;
import dev.calrobex.common.memory.MigrationPlan;
import dev.calrobex.common.memory.MigrationPlanner;
import dev.calrobex.common.memory.ProfileFingerprint;
import dev.calrobex.common.memory.ProfileMatch;
import dev.calrobex.common.memory.ProfileSnapshot;
import dev.calrobex.common.memory.StoredBinding;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Converts external Minecraft settings or saved profiles into migration plans.
 *
 * <p>The planner reuses {@link MigrationPlanner} for the actual manual-import
 * plan.</p>
 */
public final class ExternalImportPlanner {
    private final OptionsTxtParser parser;
    private final MigrationPlanner planner = new MigrationPlanner();

    /**
     * Creates a planner with the standard Minecraft options parser.
     */
    public ExternalImportPlanner() {
        this(new OptionsTxtParser());
    }

    /**
     * Creates a planner with a caller-supplied parser.
     *
     * @param parser parser used for external {@code options.txt} sources
     */
    public ExternalImportPlanner(OptionsTxtParser parser) {
        this.parser = parser;
    }

    /**
     * Creates a plan without writing anything to the provided entries or
     * to Minecraft.
     *
     * @param source selected import source
     * @param currentEntries current registry snapshot
     * @return a migration/import plan
     * @throws IOException when an external options file cannot be read
     */
    public MigrationPlan plan(ImportSource source, List<KeybindEntry> currentEntries) throws IOException {
        // Saved profiles already carry parsed bindings. Only external sources read options.txt,
        // which is the only IOException path here.
        List<StoredBinding> bindings = source.isSavedProfile()
                ? source.savedProfile().bindings()
                : parser.parse(source.optionsFile());
        ProfileSnapshot previous = source.isSavedProfile()
                ? source.savedProfile()
                : snapshot(source, bindings);
        // The match is built directly from the chosen source instead of being searched for among
        // stored profiles.
        return planner.planManualImport(new ProfileMatch(previous, 0, 0, previous.mods().size(), 0.0, 0), currentEntries);
    }

    /**
     * An external options.txt has no mod list, so one is inferred from the mod ids of its
     * bindings. This mod's own id is skipped. The TreeMap removes duplicates and sorts by id, so
     * the fingerprint does not depend on binding order.
     */
    private static ProfileSnapshot snapshot(ImportSource source, List<StoredBinding> bindings) {
        Map<String, InstalledMod> mods = new TreeMap<>();
        for (StoredBinding binding : bindings) {
            if (!"calrobex".equals(binding.modId())) {
                mods.putIfAbsent(binding.modId(), new InstalledMod(binding.modId(), "unknown", binding.modId()));
            }
        }
        List<InstalledMod> installed = List.copyOf(mods.values());
        String fingerprint = ProfileFingerprint.packFingerprint(installed);
        String profileId = stableId(source.id());
        return new ProfileSnapshot(profileId, source.minecraftVersion(), source.loader(), "unknown", 0L, fingerprint, installed, bindings);
    }

    /**
     * Gives a fixed 64-character hex id that is identical for the same source id across runs.
     * sourceId is non-null because ImportSource rejects null ids.
     */
    private static String stableId(String sourceId) {
        try {
            return HexFormat.of().formatHex(
                    MessageDigest.getInstance("SHA-256").digest(sourceId.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException exception) {
            // Every Java platform is required to provide SHA-256, so this branch signals a broken
            // runtime.
            throw new IllegalStateException("SHA-256 is required by the JRE", exception);
        }
    }
}
