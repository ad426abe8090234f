package dev.calrobex.common.importing;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Pure selection policy for manually importing from an options file.
 *
 * <p>The current game directory is excluded because applying it to itself is a
 * no-op. Candidate paths are canonicalized, resolving to the real path when the
 * file exists and falling back to the normalized absolute path otherwise, so
 * this class never needs to touch NeoForge or Minecraft classes.</p>
 */
public final class ImportSourceCatalog {
    private ImportSourceCatalog() {}

    /**
     * @param instances discovered launcher-instance sources
     * @param excludedOptionsFile current {@code options.txt} to exclude
     * @return deterministic, duplicate-free import sources
     */
    public static List<ImportSource> forManualSelection(List<LauncherInstance> instances, Path excludedOptionsFile) {
        // The excluded file is canonicalized the same way as candidates, so a symlinked or
        // ".."-containing path to the current options.txt still matches.
        Path excluded = excludedOptionsFile == null ? null : canonicalPath(excludedOptionsFile);
        Set<Path> seen = new HashSet<>();
        List<ImportSource> sources = new ArrayList<>();
        for (LauncherInstance instance : instances) {
            if (instance == null || instance.optionsFile() == null) {
                continue;
            }
            Path options = canonicalPath(instance.optionsFile());
            // seen.add returns false on a repeat, so when instances share one options file only
            // the first in input order is kept.
            if (!options.equals(excluded) && seen.add(options)) {
                sources.add(ImportSource.fromInstance(instance));
            }
        }
        // Sorting by case-insensitive display name, then launcher, makes the order independent of
        // discovery order. The sort is stable, so full ties keep input order.
        return sources.stream()
                .sorted(Comparator.comparing(ImportSource::displayName, String.CASE_INSENSITIVE_ORDER)
                        .thenComparing(ImportSource::launcher))
                .toList();
    }

    static Path canonicalPath(Path path) {
        Path normalized = path.toAbsolutePath().normalize();
        try {
            // toRealPath resolves symlinks but throws for a missing file, in which case the
            // normalized absolute path is used.
            return normalized.toRealPath();
        } catch (IOException ignored) {
            return normalized;
        }
    }
}
