/* Stand-in for Minecraft's ReloadableResourceManager, not the real class: the game's packs are folders (or jar roots). */
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public final class ReloadableResourceManager implements ResourceManager {
    private final List<Path> packRoots;

    /** Pack roots in order, the vanilla pack first; each holds assets/<namespace>/... */
    public ReloadableResourceManager(List<Path> packRoots) {
        // The packs are fixed here from folders given up front, but the game's manager takes its
        // packs from a reload.
        this.packRoots = List.copyOf(packRoots);
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> top = new LinkedHashMap<>();
        listResourceStacks(path, filter).forEach((location, stack) -> top.put(location, stack.get(stack.size() - 1)));
        return top;
    }

    @Override
    public Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter) {
        // Entries are ordered here by their "namespace:path" string, but the game orders
        // ResourceLocations by path first, then namespace.
        Map<ResourceLocation, List<Resource>> stacks = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        for (Path root : packRoots) {
            Path assets = root.resolve("assets");
            if (!Files.isDirectory(assets)) {
                continue;
            }
            try (Stream<Path> namespaces = Files.list(assets)) {
                for (Path namespace : namespaces.filter(Files::isDirectory).toList()) {
                    Path folder = namespace.resolve(path);
                    if (!Files.isDirectory(folder)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(folder)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String relative = namespace.relativize(file).toString().replace('\\', '/');
                            String name = namespace.getFileName().toString().replace("/", "");
                            ResourceLocation location = new ResourceLocation(name, relative);
                            if (filter.test(location)) {
                                stacks.computeIfAbsent(location, ignored -> new ArrayList<>()).add(new Resource(file));
                            }
                        }
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return stacks;
    }
}
