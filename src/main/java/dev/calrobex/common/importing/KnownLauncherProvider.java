/*
 * Finds Minecraft game directories under launcher-specific roots by looking for a non-empty
 * options.txt, and labels each with a name, version and loader read from nearby metadata files.
 * discover walks each root, its named container folders and their children, passing each directory
 * to addIfGameDirectory, which tries the directory and its configured subdirectories and stops at
 * the first with usable options. readMetadata fills one mutable Metadata from .cfg and JSON files,
 * where the first name and loader found are kept but a later valid version string usually replaces
 * an earlier one. Any path that passes through a symbolic link is rejected, and each id is a
 * SHA-256 hash of the normalized options path.
 */
package dev.calrobex.common.importing;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;

public final class KnownLauncherProvider implements LauncherInstanceProvider {
    /**
     * The counter resets for each container and counts every entry, files included, so at most 256
     * entries per container are examined.
     */
    private static final int MAX_INSTANCES_PER_ROOT = 256;
    /**
     * Metadata files over 256 KiB are skipped; size() reports Long.MAX_VALUE when it cannot read a
     * size, so those files are skipped too.
     */
    private static final long MAX_METADATA_BYTES = 256 * 1024L;
    private static final Pattern MINECRAFT_VERSION = Pattern.compile("\\d+\\.\\d+(?:\\.\\d+)?");
    /**
     * Entries are compared after isInternalInstanceName lowercases the name and turns '_' and '-'
     * into spaces, so "Saved_Controls" matches "saved controls".
     */
    private static final Set<String> INTERNAL_INSTANCE_NAMES = Set.of(
        "cache",
        "caches",
        "backup",
        "backups",
        "save controls",
        "saved controls",
        "global profile store",
        "profile store",
        "internal profile",
        "control keybind"
    );

    private final String launcherName;
    /**
     * Yields the candidate roots for an environment; null entries and entries that are not plain
     * directories are skipped.
     */
    private final Function<DiscoveryEnvironment, List<Path>> roots;
    /**
     * Subfolder names under each root whose children are scanned as instances; "." makes the root
     * itself the container.
     */
    private final List<String> instanceContainers;
    /**
     * Paths tried inside an instance after the instance itself; "." refers to the instance and is
     * not added twice.
     */
    private final List<String> gameDirectories;
    private final boolean rootMayBeInstance;
    /**
     * False only for providers built by unavailable(), which makes discover return an empty list.
     */
    private final boolean active;

    public KnownLauncherProvider(String launcherName, Function<DiscoveryEnvironment, List<Path>> roots, List<String> instanceContainers, List<String> gameDirectories, boolean rootMayBeInstance) {
        this(launcherName, roots, instanceContainers, gameDirectories, rootMayBeInstance, true);
    }

    private KnownLauncherProvider(String launcherName, Function<DiscoveryEnvironment, List<Path>> roots, List<String> instanceContainers, List<String> gameDirectories, boolean rootMayBeInstance, boolean active) {
        this.launcherName = launcherName;
        this.roots = roots;
        // List.copyOf detaches these lists from the caller's lists and throws NullPointerException
        // on null elements.
        this.instanceContainers = List.copyOf(instanceContainers);
        this.gameDirectories = List.copyOf(gameDirectories);
        this.rootMayBeInstance = rootMayBeInstance;
        this.active = active;
    }

    public static KnownLauncherProvider unavailable(String launcherName) {
        return new KnownLauncherProvider(launcherName, environment -> List.of(), List.of(), List.of(), false, false);
    }

    @Override
    public String launcherName() {
        return launcherName;
    }

    boolean active() {
        return active;
    }

    @Override
    public List<LauncherInstance> discover(DiscoveryEnvironment environment) {
        if (!active) return List.of();
        List<LauncherInstance> found = new ArrayList<>();
        // Each root is checked before it is made absolute and normalized, so later paths resolved
        // from it are absolute.
        for (Path candidateRoot : roots.apply(environment)) {
            if (candidateRoot == null || !safeDirectory(candidateRoot)) continue;
            Path root = candidateRoot.toAbsolutePath().normalize();
            // The root itself may already be a game directory.
            if (rootMayBeInstance) addIfGameDirectory(root, found);
            for (String containerName : instanceContainers) {
                Path container = containerName.equals(".") ? root : root.resolve(containerName);
                if (!safeDirectory(container)) continue;
                // A container other than the root may itself be a game directory; the equality
                // check keeps "." from testing the root a second time.
                if (rootMayBeInstance && !container.equals(root)) addIfGameDirectory(container, found);
                int scanned = 0;
                try (DirectoryStream<Path> children = Files.newDirectoryStream(container)) {
                    for (Path child : children) {
                        // The increment runs before the directory check, so the 257th entry of any
                        // kind ends the scan.
                        if (++scanned > MAX_INSTANCES_PER_ROOT) break;
                        if (!safeDirectory(child)) continue;
                        addIfGameDirectory(child, found);
                    }
                } catch (IOException ignored) {
                    // Unreadable containers are skipped.
                }
            }
        }
        return List.copyOf(found);
    }

    /**
     * Tries the instance first and then each configured subdirectory, and adds at most one
     * LauncherInstance: the loop returns on the first candidate whose options.txt parses to a
     * non-empty result.
     */
    private void addIfGameDirectory(Path instance, List<LauncherInstance> output) {
        if (!safeDirectory(instance)) return;
        if (isInternalInstanceName(fileName(instance))) return;
        List<Path> candidates = new ArrayList<>();
        candidates.add(instance);
        for (String childName : gameDirectories) {
            Path child = childName.equals(".") ? instance : instance.resolve(childName);
            if (!candidates.contains(child)) candidates.add(child);
        }
        for (Path gameDirectory : candidates) {
            if (!safeDirectory(gameDirectory)) continue;
            Path options = gameDirectory.resolve("options.txt");
            if (!safeFile(options)) continue;
            try {
                // An empty parse result or an IOException moves on to the next candidate instead
                // of aborting the instance.
                if (new OptionsTxtParser().parse(options).isEmpty()) continue;
            } catch (IOException ignored) {
                continue;
            }
            Metadata metadata = readMetadata(instance, gameDirectory);
            // Metadata is read again for each candidate, so an internal name found here rejects
            // only this candidate.
            if (isInternalInstanceName(metadata.name())) continue;
            // For a folder named "1.20.1" with no metadata files, this gives display name
            // "1.20.1", version "1.20.1" from guessVersion, and loader "Unknown".
            String displayName = metadata.name().isBlank() ? fileName(instance) : metadata.name();
            String mcVersion = metadata.minecraftVersion().isBlank() ? guessVersion(instance) : metadata.minecraftVersion();
            String loader = metadata.loader().isBlank() ? "Unknown" : metadata.loader();
            // The id is derived from the normalized options file path, not its contents.
            String normalizedPath = options.toAbsolutePath().normalize().toString();
            output.add(new LauncherInstance(
                stableId(normalizedPath), displayName, mcVersion.isBlank() ? "Unknown" : mcVersion, loader,
                launcherName, instance.toAbsolutePath().normalize(), options.toAbsolutePath().normalize()));
            return;
        }
    }

    private static boolean isInternalInstanceName(String name) {
        // "Control-Keybind Profile 2" normalizes to "control keybind profile 2" and is caught by
        // the prefix check below.
        String normalized = name.trim().toLowerCase(Locale.ROOT).replace('_', ' ').replace('-', ' ');
        return INTERNAL_INSTANCE_NAMES.contains(normalized)
            || normalized.startsWith("control keybind profile ")
            || normalized.startsWith("save controls ");
    }

    /**
     * The instance directory is read before the game directory, and the file names in list order.
     * When the two directories are the same path, each file is parsed twice into the same
     * Metadata.
     */
    private static Metadata readMetadata(Path instance, Path gameDirectory) {
        Metadata metadata = new Metadata();
        for (Path directory : List.of(instance, gameDirectory)) {
            for (String name : List.of("instance.cfg", "instance.json", "profile.json",
                "minecraftinstance.json", "manifest.json", "mmc-pack.json")) {
                Path file = directory.resolve(name);
                if (!safeFile(file) || size(file) > MAX_METADATA_BYTES) continue;
                try {
                    // Files ending in .cfg are read as key=value lines and the rest as JSON.
                    // Gson's syntax errors are RuntimeExceptions, so the catch below also skips
                    // malformed JSON.
                    if (name.endsWith(".cfg")) parseProperties(Files.readAllLines(file, StandardCharsets.UTF_8), metadata);
                    else parseJson(JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)), metadata, 0);
                } catch (RuntimeException | IOException ignored) {
                    // Unreadable or malformed metadata files are skipped.
                }
            }
        }
        return metadata;
    }

    private static void parseProperties(List<String> lines, Metadata metadata) {
        for (String line : lines) {
            int split = line.indexOf('=');
            // Splitting at the first '=' keeps any later '=' in the value; lines with no key
            // before '=' are ignored.
            if (split <= 0) continue;
            String key = line.substring(0, split).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(split + 1).trim();
            if ((key.equals("name") || key.equals("instance.name")) && metadata.name.isBlank()) metadata.name = value;
            // Any key containing "minecraft", such as "MinecraftVersion=1.19.2", overwrites an
            // earlier version. A key containing "forge" sets "Forge" whatever its value.
            if ((key.contains("minecraft") || key.equals("mcversion")) && isVersion(value)) metadata.minecraftVersion = value;
            if (key.contains("forge") && metadata.loader.isBlank()) metadata.loader = "Forge";
        }
    }

    /**
     * Visits each object's entries in order: it checks string hints and the known nested shapes,
     * then recurses into the value, so deeply nested keys can also fill blank fields. Levels 0
     * through 10 are processed.
     */
    private static void parseJson(JsonElement element, Metadata metadata, int depth) {
        if (depth > 10 || element == null || element.isJsonNull()) return;
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                String key = entry.getKey().toLowerCase(Locale.ROOT);
                JsonElement value = entry.getValue();
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                    String text = value.getAsString();
                    if ((key.equals("name") || key.equals("displayname") || key.equals("packname")) && metadata.name.isBlank()) metadata.name = text;
                    if ((key.contains("minecraft") || key.equals("gameversion") || key.equals("game_version")) && isVersion(text)) metadata.minecraftVersion = text;
                    // For an unknown uid such as "net.minecraft", loaderName returns "", so the
                    // loader stays blank and a later key can still set it.
                    if ((key.equals("loader") || key.equals("modloader") || key.equals("uid")) && metadata.loader.isBlank()) metadata.loader = loaderName(text);
                }
                // Each component may carry a uid and version. "net.minecraft" supplies the version
                // only if none is set, and the first uid that names a loader, e.g.
                // "net.fabricmc.fabric-loader", gives "Fabric".
                if (key.equals("components") && value.isJsonArray()) {
                    for (JsonElement component : value.getAsJsonArray()) {
                        if (!component.isJsonObject()) continue;
                        JsonObject componentObject = component.getAsJsonObject();
                        String uid = stringValue(componentObject, "uid");
                        String version = stringValue(componentObject, "version");
                        if ("net.minecraft".equals(uid) && isVersion(version) && metadata.minecraftVersion.isBlank()) metadata.minecraftVersion = version;
                        if (metadata.loader.isBlank()) metadata.loader = loaderName(uid);
                    }
                }
                if (key.equals("minecraft") && value.isJsonObject() && metadata.minecraftVersion.isBlank()) {
                    String version = stringValue(value.getAsJsonObject(), "version");
                    if (isVersion(version)) metadata.minecraftVersion = version;
                }
                // The first entry whose id names a loader wins, e.g. "forge-47.2.0" gives "Forge";
                // entries naming no loader are passed over.
                if (key.equals("modloaders") && value.isJsonArray() && metadata.loader.isBlank()) {
                    for (JsonElement loader : value.getAsJsonArray()) {
                        if (!loader.isJsonObject()) continue;
                        String id = stringValue(loader.getAsJsonObject(), "id");
                        String detected = loaderName(id);
                        if (!detected.isBlank()) {
                            metadata.loader = detected;
                            break;
                        }
                    }
                }
                // Arrays handled above are walked again here, so component objects are also
                // checked for generic keys such as uid and name.
                parseJson(value, metadata, depth + 1);
            }
        } else if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) parseJson(child, metadata, depth + 1);
        }
    }

    private static String loaderName(String raw) {
        String value = raw.toLowerCase(Locale.ROOT);
        // NeoForge is tested before Forge because "neoforge" also contains "forge".
        if (value.contains("neoforge") || value.contains("neo_forge")) return "NeoForge";
        if (value.contains("forge")) return "Forge";
        if (value.contains("fabric")) return "Fabric";
        if (value.contains("quilt")) return "Quilt";
        return "";
    }

    /**
     * Returns "" when the key is missing or not a JSON string, so callers can compare and match
     * without null checks.
     */
    private static String stringValue(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() ? value.getAsString() : "";
    }

    private static boolean isVersion(String value) {
        return MINECRAFT_VERSION.matcher(value).matches();
    }

    private static String guessVersion(Path path) {
        Path name = path.getFileName();
        return name != null && isVersion(name.toString()) ? name.toString() : "";
    }

    /**
     * A path with no file name, such as a filesystem root, is shown as "Minecraft".
     */
    private static String fileName(Path path) {
        Path name = path.getFileName();
        return name == null ? "Minecraft" : name.toString();
    }

    /**
     * NOFOLLOW_LINKS only covers the last element; hasSymlinkComponent covers every ancestor.
     */
    private static boolean safeDirectory(Path path) {
        return !hasSymlinkComponent(path) && Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS);
    }

    private static boolean safeFile(Path path) {
        return !hasSymlinkComponent(path) && Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS);
    }

    /**
     * Rebuilds the absolute, normalized path one element at a time and tests each prefix, so a
     * link anywhere in the path, even far above the launcher folder, rejects it. Because normalize
     * removes ".." lexically, the prefixes tested are those of the normalized path. A path with no
     * root counts as having a link.
     */
    private static boolean hasSymlinkComponent(Path path) {
        Path absolute = path.toAbsolutePath().normalize();
        Path current = absolute.getRoot();
        if (current == null) return true;
        for (Path part : absolute) {
            current = current.resolve(part);
            if (Files.isSymbolicLink(current)) return true;
        }
        return false;
    }

    private static long size(Path file) {
        try {
            return Files.size(file);
        } catch (IOException ignored) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * Gives 64 lowercase hex characters, so the same options path yields the same id on every run.
     * Java platforms must provide SHA-256, so the catch only wraps the checked exception.
     */
    private static String stableId(String input) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                .digest(input.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Fields start as "" so the isBlank checks treat unset values as blank; one instance collects
     * results from every metadata file for a candidate.
     */
    private static final class Metadata {
        private String name = "";
        private String minecraftVersion = "";
        private String loader = "";

        private String name() {
            return name;
        }

        private String minecraftVersion() {
            return minecraftVersion;
        }

        private String loader() {
            return loader;
        }
    }
}
