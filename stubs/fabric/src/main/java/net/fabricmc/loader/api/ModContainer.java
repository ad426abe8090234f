/* Stand-in for Fabric Loader's ModContainer, not the real interface: only what CONTROL Keybind calls. */
package net.fabricmc.loader.api;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

/** A loaded mod: its metadata and the roots its files are found in. */
public interface ModContainer {
    ModMetadata getMetadata();

    List<Path> getRootPaths();

    /** The file at that path in the first of the mod's roots that has it. */
    default Optional<Path> findPath(String file) {
        for (Path root : getRootPaths()) {
            Path path = root.resolve(file.replace("/", root.getFileSystem().getSeparator()));
            if (Files.exists(path)) {
                return Optional.of(path);
            }
        }
        return Optional.empty();
    }
}
