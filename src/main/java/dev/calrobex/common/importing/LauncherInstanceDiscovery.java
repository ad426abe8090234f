/*
 * Merges instances from every provider, keeping the first instance seen for each canonical options
 * path, then sorts by display name ignoring case, then by launcher name. Providers run in list
 * order, so earlier ones win duplicates.
 */
package dev.calrobex.common.importing;

import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LauncherInstanceDiscovery {
    private static final int MAX_RESULTS = 1000;
    private final List<LauncherInstanceProvider> providers;

    public LauncherInstanceDiscovery() {
        this(LauncherProviders.defaults());
    }

    public LauncherInstanceDiscovery(List<LauncherInstanceProvider> providers) {
        this.providers = List.copyOf(providers);
    }

    public List<LauncherInstance> discover(DiscoveryEnvironment environment) {
        Map<Path, LauncherInstance> uniqueByOptions = new LinkedHashMap<>();
        for (LauncherInstanceProvider provider : providers) {
            try {
                for (LauncherInstance instance : provider.discover(environment)) {
                    Path key = ImportSourceCatalog.canonicalPath(instance.optionsFile());
                    uniqueByOptions.putIfAbsent(key, instance);
                    // The break ends only the current provider's loop; each later provider still
                    // runs and can add entries.
                    if (uniqueByOptions.size() >= MAX_RESULTS) break;
                }
            } catch (RuntimeException ignored) {
                // A failing provider is skipped.
            }
        }
        return uniqueByOptions.values().stream()
            .sorted(Comparator.comparing(LauncherInstance::displayName, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(LauncherInstance::launcher))
            .toList();
    }

    public List<LauncherInstance> discoverSystem() {
        return discover(DiscoveryEnvironment.current());
    }
}
