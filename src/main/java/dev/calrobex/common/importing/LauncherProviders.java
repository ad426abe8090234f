/*
 * Builds a fixed, ordered list of launcher providers. Each provider pairs a display name with a
 * function that derives candidate root directories from a DiscoveryEnvironment, plus container
 * folder names, game-directory names and a flag. The root functions combine home, data-home and
 * app-data paths with platform checks. Some of them add more roots from settings files found under
 * those roots: INI-style cfg files, a JSON settings file or a small override file. A settings file
 * is read only if safeRegularFile accepts it and it is under a size cap, and any read or parse
 * failure just contributes no extra root.
 */
package dev.calrobex.common.importing;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

public final class LauncherProviders {
	private LauncherProviders() {
	}

	/**
	 * Entry order is kept by List.copyOf, and the returned list is immutable. Three entries come
	 * from KnownLauncherProvider.unavailable and take no root function. Only the second-to-last
	 * entry has an empty container list and passes true for rootMayBeInstance. Two entries share
	 * minecraftRoots but use different container lists.
	 */
	public static List<LauncherInstanceProvider> defaults() {
		List<LauncherInstanceProvider> providers = new ArrayList<>();
		providers.add(provider("CurseForge", LauncherProviders::curseRoots, List.of("Instances"), List.of(".minecraft", "minecraft"), false));
		providers.add(provider("Prism Launcher", LauncherProviders::prismRoots, List.of("instances", "."), List.of(".minecraft", "minecraft"), false));
		providers.add(provider("Modrinth App", LauncherProviders::modrinthRoots, List.of("profiles"), List.of(".", ".minecraft", "minecraft", "instance"), false));
		providers.add(provider("ATLauncher", LauncherProviders::atRoots, List.of("instances"), List.of(".", ".minecraft", "minecraft"), false));
		providers.add(provider("GDLauncher", LauncherProviders::gdRoots, List.of("instances"), List.of("instance"), false));
		providers.add(provider("FTB App", LauncherProviders::ftbRoots, List.of("instances"), List.of(".", ".minecraft", "minecraft"), false));
		providers.add(provider("MultiMC", LauncherProviders::multiMcRoots, List.of("instances", "."), List.of("minecraft", ".minecraft"), false));
		providers.add(provider("Technic Launcher", LauncherProviders::technicRoots, List.of("modpacks"), List.of(".", ".minecraft", "minecraft"), false));
		providers.add(KnownLauncherProvider.unavailable("Lunar Client"));
		providers.add(provider("HMCL", LauncherProviders::hmclRoots, List.of("instances", "versions"), List.of(".", ".minecraft", "minecraft"), false));
		providers.add(provider("PCL2", LauncherProviders::pclRoots, List.of("versions"), List.of("."), false));
		providers.add(KnownLauncherProvider.unavailable("BakaXL"));
		providers.add(provider("SKlauncher", LauncherProviders::minecraftRoots, List.of("skprofiles"), List.of("."), false));
		providers.add(provider("PolyMC", LauncherProviders::polyMcRoots, List.of("instances", "."), List.of("minecraft", ".minecraft"), false));
		providers.add(provider("Minecraft Launcher", LauncherProviders::minecraftRoots, List.of(), List.of("."), true));
		providers.add(KnownLauncherProvider.unavailable("Feather Client"));
		return List.copyOf(providers);
	}

	private static KnownLauncherProvider provider(
		String name,
		Function<DiscoveryEnvironment, List<Path>> roots,
		List<String> containers,
		List<String> gameDirs,
		boolean rootMayBeInstance
	) {
		return new KnownLauncherProvider(name, roots, containers, gameDirs, rootMayBeInstance);
	}

	/**
	 * A null home gives no roots. Windows uses home/curseforge/minecraft, and every other platform
	 * adds a Documents segment.
	 */
	private static List<Path> curseRoots(DiscoveryEnvironment e) {
		if (e.home() == null) return List.of();
		return List.of(e.windows()
			? e.home().resolve("curseforge/minecraft")
			: e.home().resolve("Documents/curseforge/minecraft"));
	}

	/**
	 * The explicit config dir comes first, then both data-home names, then the config-home name.
	 * distinct then drops any overlap, for example when the explicit dir equals
	 * dataHome/com.modrinth.theseus.
	 */
	private static List<Path> modrinthRoots(DiscoveryEnvironment e) {
		List<Path> paths = new ArrayList<>();
		if (e.theseusConfigDir() != null) {
			paths.add(e.theseusConfigDir());
		}
		if (e.dataHome() != null) {
			paths.add(e.dataHome().resolve("ModrinthApp"));
			paths.add(e.dataHome().resolve("com.modrinth.theseus"));
		}
		if (e.configHome() != null) {
			paths.add(e.configHome().resolve("com.modrinth.theseus"));
		}
		return distinct(paths);
	}

	/**
	 * The extra Linux path is appended after the data-home and ~/.local/share candidates, and
	 * configuredInstanceRoots then reads up to three cfg names under each candidate.
	 */
	private static List<Path> prismRoots(DiscoveryEnvironment e) {
		List<Path> paths = new ArrayList<>(roots(e, "PrismLauncher", "org.prismlauncher.PrismLauncher/data/PrismLauncher"));
		if (e.linux() && e.home() != null) {
			paths.add(e.home().resolve(".var/app/org.prismlauncher.PrismLauncher/data/PrismLauncher"));
		}
		return configuredInstanceRoots(e, paths, "prismlauncher.cfg", "polymc.cfg", "multimc.cfg");
	}

	private static List<Path> multiMcRoots(DiscoveryEnvironment e) {
		// Data-home and Linux ~/.local/share entries come first, then the fixed home-relative
		// locations. The macOS location is added only when mac() is true.
		List<Path> paths = new ArrayList<>(roots(e, "MultiMC", "multimc"));
		if (e.home() != null) {
			paths.add(e.home().resolve(".config/MultiMC"));
			paths.add(e.home().resolve(".config/local/multimc"));
			if (e.mac()) paths.add(e.home().resolve("Library/Application Support/MultiMC"));
			paths.add(e.home().resolve("MultiMC"));
		}
		return configuredInstanceRoots(e, paths, "multimc.cfg", "prismlauncher.cfg");
	}

	private static List<Path> polyMcRoots(DiscoveryEnvironment e) {
		List<Path> paths = new ArrayList<>(roots(e, "PolyMC", "polymc"));
		return configuredInstanceRoots(e, paths, "polymc.cfg", "multimc.cfg");
	}

	/**
	 * Unlike most root functions, this result is returned without passing through distinct. The
	 * data-home entry comes first, followed by any override roots.
	 */
	private static List<Path> gdRoots(DiscoveryEnvironment e) {
		List<Path> roots = new ArrayList<>();
		Path dataHome = e.dataHome();
		if (dataHome != null) roots.add(dataHome.resolve("gdlauncher_carbon/data"));
		if (e.home() != null) {
			// Windows uses AppData/Roaming, macOS uses Library/Application Support, and other
			// platforms use xdgDataHome when it is set, otherwise ~/.local/share.
			Path gdLauncherDir = e.windows()
				? e.home().resolve("AppData/Roaming/gdlauncher_carbon")
				: e.mac()
					? e.home().resolve("Library/Application Support/gdlauncher_carbon")
					: e.xdgDataHome() == null
						? e.home().resolve(".local/share/gdlauncher_carbon")
						: e.xdgDataHome().resolve("gdlauncher_carbon");

			// Check both possible locations of the runtime path override file.
			List<Path> overrideFiles = List.of(
				gdLauncherDir.resolve("runtime_path_override"),
				gdLauncherDir.resolve("data/runtime_path_override")
			);
			for (Path override : overrideFiles) {
				if (!safeRegularFile(override)) continue;
				try {
					// Override files over 4096 bytes are skipped, and a failing size check lands
					// in the catch below.
					if (Files.size(override) > 4096) continue;
					String custom = Files.readString(override, StandardCharsets.UTF_8).trim();
					Path customRoot = custom.isBlank() ? null : Path.of(custom);
					// Only an absolute path survives. A file containing "/games/gd " is trimmed
					// and added as /games/gd, while "games/gd" is ignored.
					if (customRoot != null && customRoot.isAbsolute()) roots.add(customRoot.normalize());
				} catch (IOException | RuntimeException ignored) {
				}
			}
		}
		return roots;
	}

	/**
	 * The order is data home, then ~/.atlauncher, then the Linux sandbox path. No deduplication is
	 * applied.
	 */
	private static List<Path> atRoots(DiscoveryEnvironment e) {
		List<Path> roots = new ArrayList<>();
		Path data = e.dataHome();
		if (data != null) roots.add(data.resolve("ATLauncher"));
		if (e.home() != null) roots.add(e.home().resolve(".atlauncher"));
		if (e.linux() && e.home() != null) roots.add(e.home().resolve(".var/app/com.atlauncher.ATLauncher/data/ATLauncher"));
		return roots;
	}

	private static List<Path> hmclRoots(DiscoveryEnvironment e) {
		List<Path> roots = new ArrayList<>();
		if (e.windows()) {
			// When appData is unset, the root falls back to home/AppData/Roaming, and it is
			// skipped entirely if home is also null.
			Path appData = e.appData() != null ? e.appData() : e.home() == null ? null : e.home().resolve("AppData/Roaming");
			if (appData != null) roots.add(appData.resolve(".hmcl"));
		} else if (e.mac()) {
			if (e.home() != null) roots.add(e.home().resolve("Library/Application Support/hmcl"));
		} else if (e.dataHome() != null) {
			roots.add(e.dataHome().resolve("hmcl"));
		}
		// The standard game directory is appended after the launcher directory, and distinct
		// removes it if the two coincide.
		roots.addAll(minecraftRoots(e));
		return distinct(roots);
	}

	private static List<Path> ftbRoots(DiscoveryEnvironment e) {
		List<Path> roots = new ArrayList<>();
		Path local = e.localAppData();
		// Local app data is used only on Windows, while the data-home and home candidates apply on
		// every platform.
		if (e.windows() && local != null) roots.add(local.resolve(".ftba"));
		if (e.dataHome() != null) roots.add(e.dataHome().resolve(".ftba"));
		if (e.home() != null) roots.add(e.home().resolve(".ftba"));
		return distinct(roots);
	}

	private static List<Path> technicRoots(DiscoveryEnvironment e) {
		if (e.home() == null) return List.of();
		// There is a single base root per platform. The loop below iterates a copy because custom
		// roots are appended to this list inside it, and appending while iterating the ArrayList
		// itself would throw ConcurrentModificationException.
		List<Path> roots = new ArrayList<>(List.of(e.windows()
			? e.home().resolve(".technic")
			: e.mac()
				? e.home().resolve("Library/Application Support/technic")
				: e.home().resolve(".technic")));

		// A custom "directory" in either settings file adds another root;
		// only symlink-free regular files up to 64 KiB are read.
		for (Path root : List.copyOf(roots)) {
			for (String settingsName : List.of("settings.json", "technic-settings.json")) {
				Path settings = root.resolve(settingsName);
				// safeSize returns Long.MAX_VALUE when the size cannot be read, so such files fail
				// this cap and are skipped.
				if (!safeRegularFile(settings) || safeSize(settings) > 65_536L) continue;
				try {
					JsonElement parsed = JsonParser.parseString(Files.readString(settings, StandardCharsets.UTF_8));
					// The search is recursive, so a "directory" string nested inside any object is
					// found. The value "portable" is rejected regardless of case, and relative
					// paths are ignored.
					String custom = jsonString(parsed, "directory");
					if (!custom.isBlank() && !custom.equalsIgnoreCase("portable")) {
						Path customRoot = Path.of(custom);
						if (customRoot.isAbsolute()) roots.add(customRoot.normalize());
					}
				} catch (IOException | RuntimeException ignored) {
				}
			}
		}
		return distinct(roots);
	}

	private static List<Path> pclRoots(DiscoveryEnvironment e) {
		// This root exists only on Windows with app data set. No home-based fallback is used.
		if (e.windows() && e.appData() != null) return List.of(e.appData().resolve(".minecraft"));
		return List.of();
	}

	/**
	 * Accepts only regular files that have no symlink anywhere along their
	 * absolute path.
	 */
	private static boolean safeRegularFile(Path path) {
		// Normalizing first removes ".." segments before the walk. Resolving one component at a
		// time from the root detects symlinked parent directories as well as a symlinked file. A
		// path with no root is rejected.
		Path absolute = path.toAbsolutePath().normalize();
		Path current = absolute.getRoot();
		if (current == null) return false;
		for (Path part : absolute) {
			current = current.resolve(part);
			if (Files.isSymbolicLink(current)) return false;
		}
		return Files.isRegularFile(absolute, LinkOption.NOFOLLOW_LINKS);
	}

	/**
	 * The standard Minecraft game directory for the current platform.
	 */
	private static List<Path> minecraftRoots(DiscoveryEnvironment e) {
		// A null home gives nothing even on Windows. Windows without appData falls through to
		// home/.minecraft, because mac() is false there.
		if (e.home() == null) return List.of();
		if (e.windows() && e.appData() != null) {
			return List.of(e.appData().resolve(".minecraft"));
		}
		if (e.mac()) return List.of(e.home().resolve("Library/Application Support/minecraft"));
		return List.of(e.home().resolve(".minecraft"));
	}

	private static List<Path> homeRoots(DiscoveryEnvironment e, String relative) {
		return e.home() == null ? List.of() : List.of(e.home().resolve(relative));
	}
	/**
	 * All data-home entries come first, then the Linux ones. For names PolyMC and polymc with data
	 * home /d and home /h on Linux, the result is /d/PolyMC, /d/polymc, /h/.local/share/PolyMC and
	 * /h/.local/share/polymc.
	 */
	private static List<Path> roots(DiscoveryEnvironment e, String... names) {
		Path data = e.dataHome(); List<Path> roots = new ArrayList<>();
		if (data != null) for (String name : names) roots.add(data.resolve(name));
		// On Linux, also search the standard ~/.local/share location in addition
		// to the configured data home.
		if (e.home() != null && e.linux()) for (String name : names) roots.add(e.home().resolve(".local/share").resolve(name));
		return roots;
	}

	/**
	 * Adds the instance directories configured in the launcher settings files
	 * ("InstanceDir" and "AdditionalInstanceDirs") to the given app roots.
	 */
	private static List<Path> configuredInstanceRoots(DiscoveryEnvironment environment, List<Path> appRoots, String... settingsFiles) {
		// Results start with every app root, so the roots remain even when no settings file
		// exists. Only the original app roots are scanned, so configured directories are never
		// searched for further cfg files.
		List<Path> results = new ArrayList<>(appRoots);
		for (Path appRoot : appRoots) {
			for (String settingsName : settingsFiles) {
				Path settings = appRoot.resolve(settingsName);
				if (!safeRegularFile(settings) || safeSize(settings) > 65_536L) continue;
				try {
					for (String line : Files.readAllLines(settings, StandardCharsets.UTF_8)) {
						String trimmed = line.trim();
						if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith(";")) continue;
						int separator = trimmed.indexOf('=');
						// A separator at index 0 means an empty key, and lines without '=' are
						// skipped too. Keys compare case-insensitively, so "InstanceDir=instances"
						// under /a becomes /a/instances.
						if (separator <= 0) continue;
						String key = trimmed.substring(0, separator).trim().toLowerCase(Locale.ROOT);
						String value = trimmed.substring(separator + 1).trim();
						if (key.equals("instancedir")) {
							addConfiguredPath(results, environment, appRoot, value);
						} else if (key.equals("additionalinstancedirs")) {
							for (String path : splitConfiguredPaths(value)) {
								addConfiguredPath(results, environment, appRoot, path);
							}
						}
					}
				} catch (IOException | RuntimeException ignored) {
				}
			}
		}
		// Duplicates across roots and settings files collapse here, keeping the first occurrence.
		return distinct(results);
	}

	private static List<String> splitConfiguredPaths(String value) {
		String trimmed = unquote(value.trim());
		// The whole value is unquoted before these checks. Blank values and values starting with
		// "@" yield no paths.
		if (trimmed.isEmpty() || trimmed.startsWith("@")) return List.of();
		// A bracketed value is parsed as a JSON array, and non-string items are dropped. A parse
		// failure returns an empty list rather than falling back to splitting.
		if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
			try {
				JsonElement parsed = JsonParser.parseString(trimmed);
				if (parsed.isJsonArray()) {
					List<String> values = new ArrayList<>();
					for (JsonElement item : parsed.getAsJsonArray()) {
						if (item.isJsonPrimitive() && item.getAsJsonPrimitive().isString()) values.add(item.getAsString());
					}
					return values;
				}
			} catch (RuntimeException ignored) {
				return List.of();
			}
		}
		// A value is split on commas or semicolons, with each part trimmed and unquoted, so "a",
		// 'b';c yields a, b and c.
		String[] values = trimmed.split("[,;]");
		List<String> paths = new ArrayList<>(values.length);
		for (String path : values) {
			String cleaned = unquote(path.trim());
			if (!cleaned.isEmpty() && !cleaned.startsWith("@")) paths.add(cleaned);
		}
		return paths;
	}

	private static void addConfiguredPath(List<Path> output, DiscoveryEnvironment environment, Path appRoot, String rawPath) {
		String value = unquote(rawPath.trim());
		if (value.isEmpty() || value.startsWith("@")) return;
		try {
			Path configured = Path.of(value);
			// A "~/" prefix expands against home only when home is known. Otherwise "~/x" is
			// relative and ends up under the app root, just as any relative path is resolved
			// against appRoot. An unparsable path string throws a RuntimeException that is
			// swallowed, so that entry is dropped.
			if (value.startsWith("~/") && environment.home() != null) {
				configured = environment.home().resolve(value.substring(2));
			} else if (!configured.isAbsolute()) {
				configured = appRoot.resolve(configured);
			}
			output.add(configured.normalize());
		} catch (RuntimeException ignored) {
		}
	}

	private static String unquote(String value) {
		// Exactly one matching pair of quotes is stripped and the inside is trimmed, so ' x '
		// becomes x. The length check keeps a lone quote character unchanged.
		if (value.length() >= 2
			&& ((value.startsWith("\"") && value.endsWith("\""))
			|| (value.startsWith("'") && value.endsWith("'")))) {
			return value.substring(1, value.length() - 1).trim();
		}
		return value;
	}

	private static String jsonString(JsonElement element, String wantedKey) {
		return jsonString(element, wantedKey, 0);
	}

	/**
	 * The search is depth-first. A direct string value at the current level wins; otherwise the
	 * first non-blank match among entries, in entry order, is returned. Arrays are not searched,
	 * and recursion stops past depth 10. For {"a":{"directory":"/x"}} the result is /x.
	 */
	private static String jsonString(JsonElement element, String wantedKey, int depth) {
		if (depth > 10 || element == null || !element.isJsonObject()) return "";
		JsonObject object = element.getAsJsonObject();
		JsonElement direct = object.get(wantedKey);
		if (direct != null && direct.isJsonPrimitive() && direct.getAsJsonPrimitive().isString()) {
			return direct.getAsString();
		}
		for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
			String nested = jsonString(entry.getValue(), wantedKey, depth + 1);
			if (!nested.isBlank()) return nested;
		}
		return "";
	}

	private static long safeSize(Path path) {
		// Failure maps to Long.MAX_VALUE, so callers' size caps reject a file whose size cannot be
		// read.
		try { return Files.size(path); } catch (IOException ignored) { return Long.MAX_VALUE; }
	}

	private static List<Path> distinct(List<Path> paths) {
		LinkedHashSet<Path> unique = new LinkedHashSet<>();
		// Null entries are dropped, and relative paths are made absolute against the working
		// directory. The LinkedHashSet keeps the first-seen order.
		for (Path path : paths) if (path != null) unique.add(path.toAbsolutePath().normalize());
		return List.copyOf(unique);
	}
}
