package dev.calrobex.common.importing;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Locale;

/**
 * Small immutable snapshot of the operating-system environment used to locate
 * launcher installations.
 *
 * <p>The value can be constructed directly without reading
 * {@code System.getProperty} or {@code System.getenv}; production code builds it
 * through {@link #current()}.
 *
 * @param home user home directory, or {@code null} when unavailable
 * @param osName lower-case operating-system name
 * @param appData Windows {@code %APPDATA%} path, or {@code null}
 * @param localAppData Windows {@code %LOCALAPPDATA%} path, or {@code null}
 * @param xdgDataHome Linux {@code $XDG_DATA_HOME}, or {@code null}
 * @param theseusConfigDir Modrinth {@code $THESEUS_CONFIG_DIR}, or {@code null}
 * @param xdgConfigHome Linux {@code $XDG_CONFIG_HOME}, or {@code null}
 */
public record DiscoveryEnvironment(
        Path home,
        String osName,
        Path appData,
        Path localAppData,
        Path xdgDataHome,
        Path theseusConfigDir,
        Path xdgConfigHome) {

    /**
     * Normalizes the operating-system name and tolerates missing optional paths.
     */
    public DiscoveryEnvironment {
        // Locale.ROOT keeps the "win"/"mac" checks independent of the default locale. A null name
        // becomes "", which matches neither check, so linux() applies.
        osName = osName == null ? "" : osName.toLowerCase(Locale.ROOT);
    }

    /**
     * Six-argument convenience constructor for callers that do not need a
     * Linux {@code $XDG_CONFIG_HOME} override.
     *
     * @param home home directory, may be {@code null}
     * @param osName operating-system name
     * @param appData Windows application-data directory, may be {@code null}
     * @param localAppData Windows local application-data directory, may be {@code null}
     * @param xdgDataHome XDG data directory, may be {@code null}
     * @param theseusConfigDir ModrinthApp configuration override, may be {@code null}
     */
    public DiscoveryEnvironment(Path home, String osName, Path appData, Path localAppData,
                                Path xdgDataHome, Path theseusConfigDir) {
        // XDG_CONFIG_HOME is left null, so configHome() falls back to home/.config on Linux.
        this(home, osName, appData, localAppData, xdgDataHome, theseusConfigDir, null);
    }

    /**
     * Reads the current process environment.
     *
     * @return environment for the operating system hosting the current JVM
     */
    public static DiscoveryEnvironment current() {
        Path home = safePath(System.getProperty("user.home", ""));
        return new DiscoveryEnvironment(
                home,
                System.getProperty("os.name", ""),
                envPath("APPDATA"),
                envPath("LOCALAPPDATA"),
                envPath("XDG_DATA_HOME"),
                envPath("THESEUS_CONFIG_DIR"),
                envPath("XDG_CONFIG_HOME"));
    }

    /**
     * Returns whether the JVM is running on Windows.
     *
     * @return {@code true} for Windows
     */
    public boolean windows() {
        // This is a substring match, so any name containing "win" counts, e.g. "windows 11".
        return osName.contains("win");
    }

    /**
     * Returns whether the JVM is running on macOS.
     *
     * @return {@code true} for macOS
     */
    public boolean mac() {
        return osName.contains("mac");
    }

    /**
     * Returns whether the JVM is running on Linux or another non-Windows,
     * non-macOS POSIX-like system.
     *
     * @return {@code true} for Linux and defensive fallback cases
     */
    public boolean linux() {
        // This is the catch-all: any name matching neither check, including an empty one, is
        // treated as Linux.
        return !windows() && !mac();
    }

    /** Default application-data directory for the current operating system. */
    public Path dataHome() {
        if (windows()) {
            // Without %APPDATA% the path falls back to home\AppData\Roaming. It is null when home
            // is also unknown.
            return appData != null ? appData : child(home, "AppData", "Roaming");
        }
        if (mac()) {
            // macOS uses the same directory for data and config, and no environment override is
            // read.
            return child(home, "Library", "Application Support");
        }
        // $XDG_DATA_HOME wins; otherwise home/.local/share, or null when home is missing.
        return xdgDataHome != null ? xdgDataHome : child(home, ".local", "share");
    }

    /** Default configuration directory for the current operating system. */
    public Path configHome() {
        if (windows()) {
            return appData != null ? appData : child(home, "AppData", "Roaming");
        }
        if (mac()) {
            return child(home, "Library", "Application Support");
        }
        // $XDG_CONFIG_HOME wins; otherwise home/.config, e.g. /home/u/.config, or null without a
        // home.
        return xdgConfigHome != null ? xdgConfigHome : child(home, ".config");
    }

    private static Path envPath(String key) {
        return safePath(System.getenv(key));
    }

    private static Path safePath(String value) {
        // Blank values count as absent, so an empty user.home or variable yields null rather than
        // an empty relative path.
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return Path.of(value);
        } catch (InvalidPathException ignored) {
            // External environment variables are untrusted input; a malformed
            // path is treated as absent.
            return null;
        }
    }

    /**
     * A null base returns null, so a missing home never turns into a path relative to the working
     * directory. For example, child(/home/u, ".local", "share") gives /home/u/.local/share.
     */
    static Path child(Path base, String... parts) {
        if (base == null) {
            return null;
        }
        Path result = base;
        for (String part : parts) {
            result = result.resolve(part);
        }
        return result;
    }
}
