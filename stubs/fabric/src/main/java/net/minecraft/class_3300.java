/* Stand-in for Minecraft's ResourceManager (class_3300), not the real class: only what CONTROL Keybind calls. */
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Stream;

/** The client resources: the {@code assets/} folders of the game's and the mods' roots (Fabric gives each mod a pack). */
public final class class_3300 {
    private final List<Path> packRoots;

    public class_3300(List<Path> packRoots) {
        this.packRoots = List.copyOf(packRoots);
    }

    /** listResources(path, filter): every file under {@code assets/<namespace>/<path>/}; a later pack wins a location. */
    public Map<Location, Resource> method_14488(String path, Predicate<Location> filter) {
        Map<Location, Resource> found = new LinkedHashMap<>();
        for (Found entry : list(path, filter)) {
            found.put(entry.location(), entry.resource());
        }
        return found;
    }

    /** Every matching file of every pack, in pack order (what the language loader reads). */
    List<Found> list(String path, Predicate<Location> filter) {
        List<Found> found = new ArrayList<>();
        for (Path root : packRoots) {
            Path assets = root.resolve("assets");
            if (!Files.isDirectory(assets)) {
                continue;
            }
            try (Stream<Path> namespaces = Files.list(assets).sorted()) {
                for (Path namespace : namespaces.toList()) {
                    Path folder = namespace.resolve(path);
                    if (!Files.isDirectory(folder)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(folder).sorted()) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String name = namespace.getFileName().toString().replace("/", "");
                            // Any file name is taken here. The game skips, with a warning, paths
                            // that are not a valid resource location, such as ones with capital
                            // letters.
                            Location location = new Location(name, namespace.relativize(file).toString().replace('\\', '/'));
                            if (filter.test(location)) {
                                found.add(new Found(location, new Resource(file)));
                            }
                        }
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return found;
    }

    record Found(Location location, Resource resource) {
    }

    /** A namespaced path (Minecraft's ResourceLocation; plain name, the mod does not name it). */
    public static final class Location {
        private final String namespace;
        private final String path;

        public Location(String namespace, String path) {
            this.namespace = namespace;
            this.path = path;
        }

        /** getNamespace() */
        public String method_12836() {
            return namespace;
        }

        /** getPath() */
        public String method_12832() {
            return path;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Location location && namespace.equals(location.namespace) && path.equals(location.path);
        }

        @Override
        public int hashCode() {
            return Objects.hash(namespace, path);
        }

        @Override
        public String toString() {
            return namespace + ":" + path;
        }
    }

    /** One file of a pack (Minecraft's Resource; plain name, the mod does not name it). */
    public static final class Resource {
        private final Path file;

        Resource(Path file) {
            this.file = file;
        }

        /** open() */
        public InputStream method_14482() throws IOException {
            return Files.newInputStream(file);
        }
    }
}
