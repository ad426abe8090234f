package dev.calrobex.common.memory;

import dev.calrobex.common.importing.DiscoveryEnvironment;

import java.nio.file.Path;

/** Locates the profile store shared by every game instance of the current user. */
public final class GlobalStorageProvider {
    private GlobalStorageProvider() {}

    public static Path profileFile() {
        // Without a user.home property the working folder stands in as home; the file is under
        // control-keybind in dataHome().
        DiscoveryEnvironment environment = new DiscoveryEnvironment(
                Path.of(System.getProperty("user.home", ".")), System.getProperty("os.name", ""),
                null, null, null, null);
        return environment.dataHome().resolve("control-keybind").resolve("global-profiles.json");
    }
}
